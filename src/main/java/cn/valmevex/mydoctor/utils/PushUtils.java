/*
 * Registers the device with JPush under an alias derived from the logged-in user and under a set
 * of tags. setAlias and setTags check their input with isValidTag and post a message to one shared
 * static Handler. That handler's handleMessage calls JPushInterface.setAliasAndTags with only the
 * alias or only the tags. The matching callback reposts the same message after 60 seconds on code
 * 6002, but only while a network is connected.
 */
package cn.valmevex.mydoctor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.model.YGUser;
import com.chinaway.framework.swordfish.common.ContextUtils;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushUtils {
    /**
     * Created when the class loads. Handler() binds to the Looper of that thread, so the class
     * must first be touched on a thread with a Looper, and all registration calls then run there.
     */
    private static Handler handler = new PushHandler(ValmevexApplication.getInstance());

    /**
     * what codes the handler switches on to choose alias or tag registration.
     */
    private static final int MSG_ID_SET_ALIAS = 1003;
    private static final int MSG_ID_SET_TAGS = 1004;

    private static final TagAliasCallback aliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            switch (responseCode) {
                case 0:
                    // Response success
                    LogUtils.info("JPushUtils", "Set tag and alias success");
                    break;
                case 6002:
                    // Response timeout, retry 1 min later
                    LogUtils.info("JPushUtils", "Failed to set alias and tags due to timeout. Try again after 60s.");

                    if (isNetworkAvailable(ValmevexApplication.getInstance())) {
                        // Reposts the alias the callback received, 60000 ms later. Each further
                        // 6002 schedules another round, so retries continue until another code
                        // arrives or no network is connected.
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_ID_SET_ALIAS, alias), 1000 * 60);
                    }else {
                        LogUtils.warn("JPushUtils", "No network");
                    }
                    break;
                default:
                    LogUtils.error("JPushUtils", "Failed with errorCode = " + responseCode);
                    break;
            }
        }
    };

    private static final TagAliasCallback tagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int responseCode, String alias, Set<String> tags) {
            switch (responseCode) {
                case 0:
                    LogUtils.info("JPushUtils", "Set tag and alias success");
                    break;
                case 6002:
                    LogUtils.info("JPushUtils", "Failed to set alias and tags due to timeout. Try again after 60s.");

                    if (isNetworkAvailable(ValmevexApplication.getInstance())) {
                        // Same retry for tags, carrying the returned tag set back into
                        // MSG_ID_SET_TAGS.
                        handler.sendMessageDelayed(handler.obtainMessage(MSG_ID_SET_TAGS, tags), 1000 * 60);
                    } else {
                        LogUtils.info("JPushUtils", "No network");
                    }
                    break;
                default:
                    LogUtils.error("JPushUtils", "Failed with errorCode = " + responseCode);
                    break;
            }

        }
    };

    public static void setTags(Context context, String tag) {
        if(StringUtils2.isNullOrEmpty(tag)){
            // An empty tag falls back to ContextUtils.getDefaultTag, concatenated to a String; the
            // call stops if that is still empty.
            tag = "" + ContextUtils.getDefaultTag(context);
        }
        if (TextUtils.isEmpty(tag)) {
            return ;
        }
        
        // Comma-separated items go into a LinkedHashSet, keeping first-seen order and dropping
        // duplicates, so "a,b,a" becomes {a, b}.
        String[] sArray = tag.split(",");
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : sArray) {
            // One bad item cancels the whole call, so "a,b c" (a space) or "a,,b" (an empty item)
            // sends nothing.
            if (!isValidTag(sTagItme)) {
                return;
            }
            tagSet.add(sTagItme);
        }
        
        handler.sendMessage(handler.obtainMessage(MSG_ID_SET_TAGS, tagSet));
    }
    
    public static void setAlias(Context context) {
        String alias = getAlias();
        
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        if (!isValidTag(alias)) {
            return;
        }

        // The notification builder is installed before the alias is queued, and only when the
        // alias passes both checks.
        setDefaultPushNotificationBuilder(context);
        
        handler.sendMessage(handler.obtainMessage(MSG_ID_SET_ALIAS, alias));
    }
    
    public static String getAlias() {       
        YGUser loginUser = ValmevexApplication.getInstance().getCurrentUser();
        String alias = null;
        if(loginUser != null) {
            // Strips every "@" and "-", so "ab-12@x" becomes "ab12x". With no user the alias is
            // "*", which isValidTag accepts.
            alias = loginUser.getId().replace("@", "").replaceAll("-", "");
        } else {
            alias = "*";
        }
        return alias;
    }
    
    private static void setDefaultPushNotificationBuilder(Context context) {
        BasicPushNotificationBuilder basic = new BasicPushNotificationBuilder(context);
        basic.statusBarDrawable = R.drawable.yu_guo_for_5;
        
        JPushInterface.setDefaultPushNotificationBuilder(basic);
    }

    private static class PushHandler extends Handler {

        /**
         * Weak so the static handler does not keep the application alive; once it is cleared,
         * messages are dropped.
         */
        private WeakReference<ValmevexApplication> applicationRef;

        PushHandler(ValmevexApplication application) {
            this.applicationRef = new WeakReference<>(application);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ValmevexApplication application = null;
            if (applicationRef != null) {
                application = applicationRef.get();
            }

            if(application != null) {
                switch (msg.what) {
                    case MSG_ID_SET_ALIAS:
                        LogUtils.warn("JPushUtils", "Set alias in handler.");

                        // Alias messages pass null tags and tag messages pass a null alias, so
                        // each call carries only one of the two.
                        JPushInterface.setAliasAndTags(application, (String) msg.obj, null, aliasCallback);
                        break;

                    case MSG_ID_SET_TAGS:
                        LogUtils.warn("JPushUtils", "Set tags in handler.");

                        JPushInterface.setAliasAndTags(application, null, (Set<String>) msg.obj, tagsCallback);
                        break;

                    default:
                        LogUtils.info("JPushUtils", "Unhandled msg - " + msg.what);
                }
            }
        }
    }
    
    public static boolean isValidTag(String tag) {
        // Accepts one or more characters from CJK ideographs U+4E00 to U+9FA5, ASCII digits and
        // letters, and _!@#$&*+=.|. The pattern is recompiled on every call.
        String tagFilter = "^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$";
        Pattern p = Pattern.compile(tagFilter);
        Matcher m = p.matcher(tag);

        return m.matches();
    }

    /**
     * Check network availability
     * @param ctx Context
     * @return True if network available, otherwise false
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable.
        return info != null && info.isConnected();
    }
}
