/*
 * Binds one user redeem record to a list row and handles taps on it. bindView fills in the title,
 * code, dates and a remaining-days line. It then switches between two looks by the available flag
 * given to the constructor: with the flag false the row shows a colored days count and a light
 * header, and with it true it shows gray text, an expired icon and a dark header. openDetail marks
 * an unread record as read on the server while it opens BrowserActivity, and onClickChang reports
 * the flag, inverted, to the listener. copyRedeemCode reads the code that bindView put on screen,
 * so bindView must have run first.
 */
package cn.valmevex.mydoctor.cell;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.web.BrowserActivity;
import cn.valmevex.mydoctor.fragment.RedeemsExpiredFragment;
import cn.valmevex.mydoctor.framework.ApiUpdateRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGUserRedeem;
import cn.valmevex.mydoctor.utils.DateUtils;

import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

public class RedeemsCell extends ListViewCell<YGUserRedeem> {
    /**
     * Fixed for the life of the cell; it selects which of the two looks bindView applies and what
     * onClickChang reports.
     */
    private boolean available;
    private Context ctx;
    /**
     * Told which way to switch when the switch label is tapped; it must be non-null for
     * onClickChang to work.
     */
    private RedeemsExpiredFragment.OnExpiredChangeListener listener;
    /**
     * Cached by bindView for the direct color changes below, and in descTv's case for
     * copyRedeemCode.
     */
    private TextView titleTv, descTv, expiresTv, maxDaysTv;
    private LinearLayout headLayout;

    public RedeemsCell(Context context, RedeemsExpiredFragment.OnExpiredChangeListener listener, boolean available) {
        super(context);
        this.ctx = context;
        this.available = available;
        this.listener = listener;
    }

    @Override
    public void bindView() {
        headLayout = (LinearLayout) findView(R.id.ll_redeem_head);
        titleTv = (TextView) findView(R.id.redeem_title_tv);
        descTv = (TextView) findView(R.id.redeem_desc_tv);
        expiresTv = (TextView) findView(R.id.expires_tv);
        maxDaysTv = (TextView) findView(R.id.max_days_tv);
        // The "chang" action name matches the onClickChang handler below.
        setClickAction(R.id.redeem_expires_tv, "chang");

        // The head block shows only on the first row and the foot block only on the last, so a
        // one-item list shows both.
        if (position == 0) {
            showView(R.id.cell_head_ll);
        } else {
            hideView(R.id.cell_head_ll);
        }

        if (position == itemCount - 1) {
            showView(R.id.cell_foot_ll);
        } else {
            hideView(R.id.cell_foot_ll);
        }
        // Unread records carry a new badge; openDetail sets read and rebinds, which hides it.
        if (!entity.read) {
            showView(R.id.iv_is_new);
        } else {
            hideView(R.id.iv_is_new);
        }

        // With no redeem attached, none of the fields below are touched, and they keep whatever
        // they last held.
        if (entity.redeem!=null){
            if (!StringUtils2.isNullOrEmpty(entity.redeem.title)) {
                setText(R.id.redeem_title_tv, entity.redeem.title);
            } else {
                // Empty text clears any title left from a previous bind.
                setText(R.id.redeem_title_tv, "");
            }
            if (!StringUtils2.isNullOrEmpty(entity.displayNumber)) {
                setText(R.id.redeem_desc_tv, entity.displayNumber);
            } else {
                setText(R.id.redeem_desc_tv, "");
            }
            // With both dates, a range such as start~end goes inside the redeem_start_end_day
            // format and the days line is cleared; with only an expiry date, that date is shown
            // with the redeem_expire_str suffix.
            if (entity.redeem.startDate !=null&& entity.redeem.expires !=null){
                String strDate= DateUtils.formatDateDot(entity.redeem.startDate) +"~"+DateUtils.formatDateDot(entity.redeem.expires);
                setText(R.id.expires_tv,String.format(context.getResources().getString(R.string.redeem_start_end_day), strDate));
                setText(R.id.max_days_tv,"");
            }else if(entity.redeem.expires !=null){
                setText(R.id.expires_tv, DateUtils.formatDateDot(entity.redeem.expires) + ctx.getResources().getString(R.string.redeem_expire_str));
            }else{
                setText(R.id.expires_tv, "");
            }

            if (!available) {
                setText(R.id.redeem_expires_tv, ctx.getString(R.string.redeem_expires_false));
                long days = DateUtils.getDaysFromToday(entity.redeem.expires);
                // More than seven days left picks the redeem_expires_gsdays format and anything
                // else picks redeem_expires_lsdays; for example, 10 days uses gsdays and 7 uses
                // lsdays.
                String daysStr = String.format(days > 7
                        ? ctx.getString(R.string.redeem_expires_gsdays)
                        : ctx.getString(R.string.redeem_expires_lsdays), DateUtils.getDaysFromToday(entity.redeem.expires));

                if (!StringUtils2.isNullOrEmpty(daysStr)) {
                    SpannableStringBuilder styleDays = new SpannableStringBuilder(daysStr);

                    if (days > 7) {//大于7天
                        // The span leaves out the first and last characters: for a 5-character
                        // string it colors indices 1 to 3.
                        styleDays.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.text_title)), 1, daysStr.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // Seven days or fewer color the same range red.
                        styleDays.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.card_desc_red)), 1, daysStr.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    maxDaysTv.setText(styleDays);

                } else {
                    maxDaysTv.setText("");
                }

                titleTv.setTextColor(ctx.getResources().getColor(R.color.white));
                descTv.setTextColor(ctx.getResources().getColor(R.color.white));
                expiresTv.setTextColor(ctx.getResources().getColor(R.color.text_title));
                showView(R.id.redeem_explan_tv);
                hideView(R.id.iv_expired);
                headLayout.setBackgroundResource(R.color.redeem_light_head);
            } else {
                // In this look the days line gets fixed text, both date lines turn gray, and the
                // explanation is hidden while the expired icon is shown.
                setText(R.id.redeem_expires_tv, ctx.getString(R.string.redeem_expires_true));
                setText(R.id.max_days_tv, ctx.getString(R.string.redeem_expires));
                titleTv.setTextColor(ctx.getResources().getColor(R.color.white));
                descTv.setTextColor(ctx.getResources().getColor(R.color.white));
                expiresTv.setTextColor(ctx.getResources().getColor(R.color.redeem_gray));
                maxDaysTv.setTextColor(ctx.getResources().getColor(R.color.redeem_gray));
                hideView(R.id.redeem_explan_tv);
                showView(R.id.iv_expired);
                headLayout.setBackgroundResource(R.color.redeem_dark_head);
            }
        }


    }

    public void onClickChang(View sender) {
        // Passes the opposite of this cell's flag, so a cell built with false asks for true, and
        // the other way round.
        if (!available) {
            listener.onExpiredChanged(true);
        } else {
            listener.onExpiredChanged(false);
        }
    }

    @Override
    public void openDetail() {

        // mark the redeem as read, then refresh the cell
        if (!entity.read) {
            // Runs alongside the activity launch below; only on success does the entity become
            // read and the row rebind.
            new ApiUpdateRequest("/redeems/:id", entity.id, new RequestParams(), new HttpResponseHandler() {
                @Override
                public void handleData(Object data) {
                    entity.read = true;
                    bindView();
                }
            });
        }
        Intent sumIntent = new Intent(this.ctx, BrowserActivity.class);

        // A url takes priority over descHTML; with neither, the browser starts with no content
        // extra.
        if (entity.redeem != null && !StringUtils2.isNullOrEmpty(entity.redeem.url)) {
                sumIntent.putExtra("url", entity.redeem.url);
            } else if (entity.redeem != null && !StringUtils2.isNullOrEmpty(entity.redeem.descHTML)) {
                sumIntent.putExtra("htmlBody", entity.redeem.descHTML);
            }

        this.ctx.startActivity(sumIntent);
    }

    public void copyRedeemCode() {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies whatever the code line shows, which bindView set from displayNumber, or an empty
        // string if that was missing.
        cmb.setPrimaryClip(ClipData.newPlainText("redeem", descTv.getText()));
        ToastUtils.showText(context, context.getResources().getString(R.string.redeem_copy));
    }
}
