/*
 * A tappable notice row keeps a selected flag, starting true, and shows it through the icon's
 * activated state. Tapping the row flips the flag, and tapping the notice text opens the
 * announcement screen. The constructors end in initialize, which runs three steps in a fixed
 * order: inflate the layout, bind the listeners, then build the coloured text. The layout must
 * come first because the other two steps use the views it looks up.
 */
package cn.valmevex.mydoctor.view.buiness;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.system.AnnouncementActivity;

public class ShowAppointmentNoticeView extends FrameLayout {

    private Context context;

    /**
     * Backs the isSelected override rather than View's own selected state, so calling setSelected
     * on this view leaves it unchanged.
     */
    private boolean selected;

    private RelativeLayout rootLayout;
    private ImageView iconView;
    private TextView noticeView;

    public ShowAppointmentNoticeView(Context context) {
        this(context, null);
    }

    public ShowAppointmentNoticeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowAppointmentNoticeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        inflateLayout();
        bindListeners();
        bindNoticeText();
    }

    private void inflateLayout() {
        // Inflated with no parent and then attached through addView, so the root's layout_*
        // attributes are not applied at inflate time.
        rootLayout = (RelativeLayout) View.inflate(context, R.layout.v_show_appointment_notice, null);
        iconView = (ImageView) rootLayout.findViewById(R.id.iv_appointment_notice);
        noticeView = (TextView) rootLayout.findViewById(R.id.tv_appointment_notice);
        selected = true;
        // The icon's look follows the flag only through its activated state, so the drawable must
        // be a state list keyed on activated.
        iconView.setActivated(selected);
        addView(rootLayout);
    }

    private void bindListeners() {
        // Each tap anywhere on the row outside the text inverts the flag and pushes the new value
        // to the icon straight away.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = !selected;
                iconView.setActivated(selected);
            }
        });
        // The text has its own listener, so a tap on it opens the announcement and does not reach
        // the row's toggle.
        noticeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAnnouncement();
            }
        });
    }

    private void bindNoticeText() {
        SpannableStringBuilder style;
        String text;
        String clickString;
        String format;
        int index;

        format = context.getResources().getString(R.string.v_show_appointment_notice_body);
        clickString = context.getResources().getString(R.string.v_show_appointment_notice_info);
        // The info string is placed into the body format and then found again with indexOf, so
        // only its first occurrence is coloured. For example, with a body "Read %s first" and an
        // info "the notice", the span covers indices 5 to 15.
        text = String.format(format, clickString);
        style = new SpannableStringBuilder(text);
        style.setSpan(new ForegroundColorSpan(
                        context.getResources().getColor(R.color.other_tint_color)
                ),
                index = text.indexOf(clickString),
                index + clickString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        noticeView.setText(style);
    }

    /**
     * Reports the toggle flag, which is true until the user first taps the row.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    private void openAnnouncement() {
        Intent intent;

        intent = new Intent(context, AnnouncementActivity.class) ;
        // The screen title is read from resources when the click happens, and is passed along with
        // a fixed model extra.
        intent.putExtra("model", "consult") ;
        intent.putExtra("title", context.getResources().getString(R.string.nav_title_appointment_notice)) ;
        context.startActivity(intent) ;
    }
}
