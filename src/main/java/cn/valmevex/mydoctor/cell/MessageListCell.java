/*
 * Binds one message to a list row and handles taps and deletes on it. bindView fills the type
 * icon, title, content, unread dot and relative time. onClick opens a coupon screen, a browser or
 * a detail screen, logs analytics, then marks an unread message read on the server and broadcasts
 * the updated message as JSON. confirmDelete asks for confirmation, sends a delete request and
 * broadcasts the deleted entity's type and id.
 */
package cn.valmevex.mydoctor.cell;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.CouponActivity;
import cn.valmevex.mydoctor.activity.message.MessageDetailActivity;
import cn.valmevex.mydoctor.activity.web.BrowserActivity;
import cn.valmevex.mydoctor.framework.ApiUpdateRequest;
import cn.valmevex.mydoctor.framework.DeleteRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGMessage;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.SwitchConfigUtils;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.google.gson.Gson;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.HashMap;

public class MessageListCell extends ListViewCell<YGMessage> {
    Context context;
    /**
     * Reused across clicks and cleared before each fill, so each event carries exactly one "type"
     * entry.
     */
    private HashMap<String, String> eventParams = new HashMap<>();
    public MessageListCell(Context ctx) {
        super(ctx);
        this.context = ctx;
    }

    @Override
    public void bindView() {
        // Only a positive value is treated as a drawable resource id.
        if (entity.getTypeFormat() > 0) {
            ImageView imageView = (ImageView) findView(R.id.iv_message_type);
            imageView.setImageResource(entity.getTypeFormat());
            showView(R.id.iv_message_type);
        }

        // A null or empty title hides the view rather than showing a blank line.
        if (!StringUtils2.isNullOrEmpty(entity.title)) {
            setText(R.id.tv_title, entity.title);
            showView(R.id.tv_title);
        } else {
            hideView(R.id.tv_title);
        }

        if (!StringUtils2.isNullOrEmpty(entity.content)) {
            setText(R.id.tv_content, entity.content);
            showView(R.id.tv_content);
        } else {
            hideView(R.id.tv_content);
        }

        // The notice dot marks an unread message.
        if (entity.read == false) {
            showView(R.id.iv_notice);
        } else {
            hideView(R.id.iv_notice);
        }
        // A relative date is shown only when a creation time exists.
        if (entity.createdAt != null) {
            setText(R.id.tv_time, DateUtils.formatRelativeDate(entity.createdAt));
            showView(R.id.tv_time);
        }
    }

    @Override
    public void onClick() {
        // "redeem" is checked first, so it wins even when a url is set; type must be non-null
        // here.
        if (entity.type.equals("redeem")) {
            // The switch is looked up by the my_coupon string; when it is off, the toast is shown
            // and the return skips analytics and the read update.
            if(!SwitchConfigUtils.isSwitchOn(context.getResources().getString(R.string.my_coupon))){
                SwitchConfigUtils.showSwitchClosedToast(context);
                return;
            }
            navigateTo(new Intent(context, CouponActivity.class));
        } else if (!StringUtils2.isNullOrEmpty(entity.url)) {
            Intent intent = new Intent(context, BrowserActivity.class);
            intent.putExtra("title", entity.title);
            intent.putExtra("url", entity.url);
            navigateTo(intent);
        } else {
            Intent intent = new Intent(context, MessageDetailActivity.class);
            intent.putExtra(MessageDetailActivity.TITLE_KEY, entity.title);
            intent.putExtra(MessageDetailActivity.CONTENT_KEY, entity.content);
            navigateTo(intent);
        }
        eventParams.clear();
        // A type of "notice" and a title of "Sale" give the label "notice_Sale".
        eventParams.put("type", entity.type + "_" + entity.title);
        MobclickAgent.onEventValue(context, "Message_Class_Count", eventParams, 1);
        StatService.onEvent(context, "Message", "点击消息");
        StatService.onEvent(context, "Message_Class_Count", (entity.type + "_" + entity.title));
        // Mark an unread message as read on the server
        if (!entity.read) {
            RequestParams params = new RequestParams();
            params.put("read", 1);
            new ApiUpdateRequest("/messages/:id", entity.id, params, new HttpResponseHandler<YGMessage>() {
                @Override
                public void handleData(YGMessage value) {
                    // The server's copy replaces the local entity, so later clicks see its read
                    // state.
                    entity = value;
                    Intent intent = new Intent();
                    intent.setAction("data_refresh_action");
                    // Listeners get the entity kind from _type, or "Message" when it is empty.
                    if(!StringUtils2.isNullOrEmpty(entity._type)){
                        intent.putExtra("intent_entity_key", entity._type);
                    }else{
                        intent.putExtra("intent_entity_key", "Message");
                    }

                    intent.putExtra("intent_json_key", new Gson().toJson(entity));
                    mContext.sendBroadcast(intent);
                    // The dot is hidden only when the reply confirms the message is read.
                    if (value.read) {
                        hideView(R.id.iv_notice);
                    }
                }
            });
        }
    }

    @Override
    public void confirmDelete() {
        DialogHelper.showCommonDialog(mContext, "", mContext.getResources()
                .getString(R.string.dialog_delete_msg), false,
                new DialogHelper.ActionListener() {
                    @Override
                    public void onAction(int action) {
                        // Only action 1 (confirm) deletes; any other action leaves the message.
                        if (action == 1) {
                            StatService.onEvent(context, "Message", "删除消息");
                            new DeleteRequest("/messages/:id", entity.id,
                                    new HttpResponseHandler() {
                                        @Override
                                        public void handleData(Object value) {
                                            // The cell does not remove itself; receivers of this
                                            // broadcast use the type and id to drop the row.
                                            Intent intent = new Intent();
                                            intent.setAction("action_entity_deleted");
                                            intent.putExtra("entity_type",
                                                    entity.getEntityType());
                                            intent.putExtra("entity_id", entity.id);
                                            context.sendBroadcast(intent);
                                        }
                                    });
                        }
                    }
                });
    }
}
