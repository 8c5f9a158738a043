/*
 * Wraps the Hyphenate EMClient SDK for login, registration and logout, and stores the current
 * YGUser both in the application object and as Gson JSON in shared preferences. Each network
 * operation first checks PermissionUtils.isOnline(). When offline, it reports code 2 with an empty
 * message instead of calling the SDK. Results go to a per-operation callback interface, and each
 * callback may be null. Outcomes are also logged as Baidu StatService events, and the storage
 * methods resolve the ValmevexApplication singleton lazily.
 */
package cn.valmevex.mydoctor.utils;

import android.content.Context;

import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.easemob.EasemobManager;
import cn.valmevex.mydoctor.easemob.utils.GroupHelper;
import cn.valmevex.mydoctor.model.YGUser;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;

public class UserSession {

    public interface LoginCallback {

        public void onSuccess2();

        public void onError2(int code, String message);

    }

    /**
     * On SDK success, records the username, then loads groups from the server, the SDK's local
     * groups and all conversations. onSuccess2 fires only if every one of these steps completes.
     */
    public static void login2(Context context, String phone, String password,
                              LoginCallback callback) {

        boolean isOnline = PermissionUtils.isOnline();

        if (isOnline) {
            // 调用sdk登陆方法登陆聊天服务器
            EMClient.getInstance().login(phone, password, new EMCallBack() {

                @Override
                public void onSuccess() {
                    // 登陆成功，保存用户信息
                    EasemobManager.getInstance().setCurrentUsername(phone);

                    // 加载当前用户的群组和会话
                    try {
                        GroupHelper.loadGroupsFromServer();
                        EMClient.getInstance().groupManager().loadAllGroups(); // 环信的
                        EMClient.getInstance().chatManager().loadAllConversations();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            // Any failure while loading groups or conversations is reported as
                            // EMError.GENERAL_ERROR with the exception message, even though the
                            // SDK login itself succeeded.
                            callback.onError2(EMError.GENERAL_ERROR, e.getMessage());
                        }
                        // Returns so that the success callback and the success stat event are
                        // skipped after an error.
                        return;
                    }

                    if (callback != null) {
                        callback.onSuccess2();
                    }

                    // Logged only after the success callback has run.
                    StatService.onEvent(context, "Online_Service_Error", "登录成功");

                }

                @Override
                public void onProgress(int progress, String status) {
                }

                @Override
                public void onError(final int code, final String message2) {
                    StatService.onEvent(context, "Online_Service_Error", code + "@" + message2);
                    if (callback != null) {
                        callback.onError2(code, message2);
                    }


                }
            });
        } else {
            if (callback != null) {
                callback.onError2(2, "");
            }
        }

    }

    public interface RegisterCallback {

        public void onSuccess4();

        public void onError4(int code, String message);

    }

    /**
     * createAccount is called synchronously inside a new thread. Because of that, onSuccess4 and
     * onError4 run on that worker thread, not on the caller's thread.
     */
    public static void register(Context context, final String phone, final String password,
                                RegisterCallback callback) {

        boolean isOnline = PermissionUtils.isOnline();

        if (isOnline) {
            new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        // 调用sdk注册方法
                        EMClient.getInstance().createAccount(phone, password);

                        StatService.onEvent(context, "Online_Service_Error", "注册成功");
                        if (callback != null) {
                            callback.onSuccess4();
                        }

                    } catch (final HyphenateException e) {

                        // The SDK error code and message are passed through unchanged to both the
                        // stat event and the callback.
                        final int errorCode = e.getErrorCode();
                        final String message = e.getMessage();

                        StatService.onEvent(context, "Online_Service_Error", errorCode + "@" + message);

                        if (callback != null) {
                            callback.onError4(errorCode, message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }).start();
        } else {
            if (callback != null) {
                callback.onError4(2, "");
            }
        }

    }

    public interface LogoutCallback {

        public void onSuccess3();

        public void onError3(int code, String message);

    }

    public static void logout2(LogoutCallback callback) {
        // No online check is done here, unlike login and registration; the result comes straight
        // from the SDK's callback.
        EMClient.getInstance().logout(true, new EMCallBack() {

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess3();
                }

            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError3(code, message);
                }

            }
        });
    }

    /**
     * A null user is ignored. A non-null user is saved in the application and serialized under
     * key_user_json in the yg_config preferences.
     */
    public static void saveUser(YGUser user) {
        ensureApplication();

        if (user != null) {
            // 同一用户时保留原有的ygPlatform
            YGUser currentUser = application.getCurrentUser();
            // When the same user id is saved again, the stored ygPlatform is kept. This requires
            // currentUser.id to be non-null.
            if (currentUser != null && currentUser.id.equals(user.id)) {
                user.ygPlatform = currentUser.ygPlatform;
            }

            // 保存
            application.saveUser(user);

            SpUtils.putString(application, "yg_config",
                    "key_user_json", new Gson().toJson(user));
        }
    }

    public static String getUserJson() {
        ensureApplication();
        // Returns an empty string when no user has been saved. Because clearUser() also writes an
        // empty string, a cleared user looks the same as one never saved.
        return SpUtils.getString2(application, "yg_config",
                "key_user_json", "");
    }

    public static void clearUser() {
        ensureApplication();

        application.saveUser((YGUser) null);

        // 保存
        SpUtils.putString(application, "yg_config",
                "key_user_json", "");

    }

    /**
     * The application reference is static and starts as null, so each storage method calls this
     * before using it.
     */
    private static void ensureApplication() {
        if (application == null) {
            application = ValmevexApplication.getInstance();
        }
    }

    private static ValmevexApplication application;

}
