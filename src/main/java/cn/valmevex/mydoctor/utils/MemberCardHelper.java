/*
 * Sends the signed-in user to the member card screen when /card returns a card, or into the card
 * application path when it does not. openCard does nothing without a current user, and with
 * checkCard false the request still runs but its result is ignored. Both paths can log the same
 * Home event to two analytics services before starting an activity, reusing one static parameter
 * map. Applying needs a phone number; without one, a dialog offers to open phone binding instead.
 */
package cn.valmevex.mydoctor.utils;

import android.content.Context;
import android.content.Intent;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.ApplyCardActivity;
import cn.valmevex.mydoctor.activity.ValmevexCardActivity;
import cn.valmevex.mydoctor.activity.user.BindPhoneNumberActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGCard;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.HashMap;

public class MemberCardHelper {
    /**
     * Cleared and refilled before each event, so it holds only the single Home entry when sent.
     */
    private static HashMap<String, String> eventParams = new HashMap<>();

    static void startCardActivity(Context context, boolean track) {
        trackAndOpenCard(context, track);
    }

    public static void openCard(final boolean checkCard, final Context context, final boolean track) {
        if (ValmevexApplication.instance.getCurrentUser() == null)
            return;
        RequestParams params = new RequestParams();
        new ApiRequest("/card", params, new HttpResponseHandler<YGCard>(){

            @Override
            public void handleData(YGCard object) {
                // A non-null card opens the card screen; a null card, or the no-data hook below,
                // takes the application path.
                if (checkCard) {
                    if (object != null) {
                        startCardActivity(context, track);
                    } else {
                        trackAndApplyCard(context, track);
                    }
                }
            }

            @Override
            public void showNoDataToast() {
                if (checkCard) {
                    trackAndApplyCard(context, track);
                }
            }
        });
    }

    private static void trackAndOpenCard(Context context, boolean track) {
        if (track) {
            eventParams.clear();
            eventParams.put("Home", "我_申领青禾会员卡");
            MobclickAgent.onEvent(context,"Home", eventParams);
            StatService.onEvent(context, "Home", "我_申领青禾会员卡");
        }
        context.startActivity(new Intent(context, ValmevexCardActivity.class));
    }

    private static void trackAndApplyCard(final Context context, boolean track) {
        if (track) {
            eventParams.clear();
            eventParams.put("Home", "我_申领青禾会员卡");
            MobclickAgent.onEvent(context,"Home", eventParams);
            StatService.onEvent(context, "Home", "我_申领青禾会员卡");
        }
        // getCurrentUser is dereferenced without a check; openCard verified a user before the
        // request, not when the response arrives.
        if (!StringUtils2.isNullOrEmpty(ValmevexApplication.getInstance().getCurrentUser().phoneNumber))
            context.startActivity(new Intent(context, ApplyCardActivity.class));
        else {
            DialogHelper.showCommonDialog(context, null, context.getResources().getString(R.string.apply_card_content), true, new DialogHelper.ActionListener() {
                @Override
                public void onAction(int action) {
                    // Only action 1 opens phone binding, with isApplyCard set true; any other
                    // action does nothing here.
                    if (action == 1) {
                        Intent i = new Intent(context, BindPhoneNumberActivity.class);
                        i.putExtra("isApplyCard", true);
                        context.startActivity(i);
                    }
                }
            });
        }
    }
}
