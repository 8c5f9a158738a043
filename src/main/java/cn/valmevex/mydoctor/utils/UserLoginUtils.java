/*
 * Handles user sign-in for the app: input checks that write messages into a shared hint TextView,
 * phone-code and password login, sign-up, password reset, phone binding and third-party login
 * through ShareSDK. Each network method posts to a backend path and reports through its own
 * listener interface. All state is static, so create must run first to set the context and hint
 * view that every instance and most check methods read. Successful login and sign-up all go
 * through handleLoginUser, which saves the session, starts static data loading and signs in the
 * returned Easemob account. Third-party login needs the matching init platform call before
 * loginThirdParty; the ShareSDK callback then moves on to loginWithPlatform, and UI feedback
 * reaches UiMessageCallback as numbered messages.
 */
package cn.valmevex.mydoctor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.easemob.EasemobManager;
import cn.valmevex.mydoctor.framework.ApiError;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.mission.ui.MissionUi;
import cn.valmevex.mydoctor.model.PlatformTypeEnum;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.hyphenate.chat.EMClient;
import com.mob.tools.utils.UIHandler;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description: 登录工具类
 * <p>
 */
public class UserLoginUtils {

    /**
     * Created anew on each loginThirdParty call; receives message 2 from postMessage and messages
     * 3 to 5 from PlatformCallback through UIHandler.
     */
    private static UiMessageCallback uiHandler;
    /**
     * Installed on the chosen platform by authorizePlatform and replaced on each loginThirdParty
     * call.
     */
    private static PlatformCallback platformListener;

    /**
     * Package-private and static: set by create, and read by three of the check methods, which
     * throw while it is null, and by every toast in the network callbacks.
     */
    static Context appContext;
    /**
     * Optional target for validation messages; when it is null the checks still return false but
     * show nothing.
     */
    private static TextView hintView;
    /**
     * Listener of the latest third-party login; because the field is static, a second
     * loginThirdParty call redirects the callbacks of an earlier one that is still running.
     */
    private static LoginListener loginListener;

    /**
     * Each platform field stays null until its init method or removeAllAccounts fills it.
     */
    private static Platform wechatPlatform;
    private static Platform qqPlatform;
    private static Platform weiboPlatform;

    /**
     * Stores the arguments in static fields rather than on the returned object, so a later create
     * call changes the context and hint view for every existing instance.
     */
    public static UserLoginUtils create(Context context, TextView view) {
        appContext = context;
        hintView = view;
        return new UserLoginUtils();
    }

    /**
     * Requires create to have run; a null or empty account shows the empty-account hint and
     * returns false.
     */
    public static boolean checkAccount(String account) {
        if (appContext == null) {
            throw new RuntimeException("Please init first!");
        }

        if (StringUtils2.isNullOrEmpty(account)) {
            if (hintView != null) {
                hintView.setText(R.string.user_empty_account);
                hintView.setVisibility(View.VISIBLE);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Accepts 6 to 16 characters inclusive: a 5-character password fails, 16 passes and 17 fails.
     * Null or empty also fails, and any failure shows the length hint.
     */
    public static boolean checkPassword(String password) {
        if (appContext == null) {
            throw new RuntimeException("Please init first!");
        }

        if (StringUtils2.isNullOrEmpty(password) || password.length() < 6 || password.length() > 16) {
            if (hintView != null) {
                hintView.setText(R.string.login_password_hint);
                hintView.setVisibility(View.VISIBLE);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rejects any password that StringUtils2 reports as containing Chinese characters; length is
     * checked separately by checkPassword.
     */
    public static boolean checkPasswordChars(String password) {
        if (appContext == null) {
            throw new RuntimeException("Please init first!");
        }

        if (StringUtils2.containsChinese(password)) {
            if (hintView != null) {
                hintView.setText(R.string.user_password_can_not_has_chinese);
                hintView.setVisibility(View.VISIBLE);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Unlike the other checks this one does not require create, since it reads no context; the
     * code must be exactly 4 characters, so both "123" and "12345" fail.
     */
    public static boolean checkVerifyCode(String verifyCode) {
        if (StringUtils2.isNullOrEmpty(verifyCode) || verifyCode.length() != 4) {
            if (hintView != null) {
                hintView.setText(R.string.user_verify_code_wrong);
                hintView.setVisibility(View.VISIBLE);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * 验证码快速登录
     * <p>
     */
    public void loginByPhone(final String phone, String code, final LoginListener listener) {
        // The listener is required up front because every response path reports through it.
        if (listener == null) {
            throw new RuntimeException("Please init and set LoginListener");
        }

        RequestParams getParams = new RequestParams();
        getParams.put("phoneNumber", phone);
        getParams.put("code", code);

        // The same parameters are passed both as query parameters and, through toObjectMap, as the
        // request body.
        new ApiRequest3("/auth/phone/login", getParams, getParams.toObjectMap(), new HttpResponseHandler<YGUser>() {

            @Override
            public void handleData(YGUser data) {
                if (data == null) {
                    listener.onRequestFailed();
                } else {
                    // A passwordless account triggers onNeedSetPassword, but the flow does not
                    // return here: the user is still saved and onLoginSuccess follows, so the
                    // listener receives both callbacks.
                    if (data.noPassword) {
                        // 需要设置密码
                        listener.onNeedSetPassword(data);
                    }

                    // Tags the session with the route that produced it; the password and
                    // third-party routes set their own values.
                    data.ygPlatform = "Phone_Quick";
                    handleLoginUser(data);
                    ValmevexApplication.getInstance().initPush();
                    ToastUtils.showSuccessToast(appContext, appContext.getResources().getString(R.string.user_login_success));
                    listener.onLoginSuccess();

                    MissionUi.fetchMissionResult("first", true);
                }

            }

            @Override
            public void onErrorResponse(HttpError error) {
                // The base handler runs first, then the listener hears of the network failure.
                super.onErrorResponse(error);
                listener.onRequestFailed();
            }

            @Override
            public void showServerErrorMessage(ApiError error) {
                // A null ApiError reports nothing, so the listener gets no callback for that
                // response.
                if (null != error) {
                    listener.onLoginFailed(error.getMessage());
                }
            }
        });

    }

    /**
     * 账号密码登录
     * @param username String
     * @param password String
     * @param listener LoginListener
     */
    public void loginByPassword(String username, String password, final LoginListener listener) {
        if (listener == null) {
            throw new RuntimeException("Please init and set LoginListener");
        }

        RequestParams getParams = new RequestParams();
        getParams.put("login", username);
        getParams.put("password", password);

        // Same sign-in path that loginWithPlatform uses, here carrying login and password fields.
        new ApiRequest3("/auth/local/signin", getParams, getParams.toObjectMap(), new HttpResponseHandler<YGUser>() {
            @Override
            public void handleData(YGUser data) {

                // Empty data counts as a request failure and ends the flow before any session
                // state is written.
                if (data == null) {
                    listener.onRequestFailed();
                    return;
                }

                data.ygPlatform = "Phone";
                handleLoginUser(data);
                ValmevexApplication.getInstance().initPush();
                ToastUtils.showSuccessToast(appContext, appContext.getResources().getString(R.string.user_login_success));
                listener.onLoginSuccess();

                MissionUi.fetchMissionResult("first", true);

            }

            @Override
            public void onErrorResponse(HttpError error) {
                super.onErrorResponse(error);
                listener.onRequestFailed();
            }

            @Override
            public void showServerErrorMessage(ApiError error) {
                if (null != error) {
                    // 提示无密码的用户设置密码
                    if (error.getCode().equals("E_PASSPORT.PASSPORT.NOTEXIST")) {
                        listener.onNeedSetPassword(null);
                    } else {
                        listener.onLoginFailed(error.getMessage());
                    }
                }
            }
        });
    }


    /**
     * Shared by every login and sign-up success path. The session is saved first, then static data
     * loading starts, then Easemob is handled. With a huanxin account, an open Easemob session for
     * a different or empty user is logged out and replaced, one for the same username is left
     * alone, and no session at all leads straight to sign-in. Without huanxin data Easemob is not
     * touched.
     */
    private void handleLoginUser(YGUser user) {
        UserSession.saveUser(user);
        StaticDataLoader.getInstance().startLoadWithoutCityPartial(appContext);
        if (null != user.huanxin) {
            if (EasemobManager.getInstance().isLoggedIn()) {
                String cuser = EMClient.getInstance().getCurrentUser();
                if (StringUtils2.isNullOrEmpty(cuser) || !cuser.equals(user.huanxin.username)) {
                    signInEasemobOrRetry(user.huanxin.username, user.huanxin.password, true);
                }
            } else {
                signInEasemob(user.huanxin.username, user.huanxin.password);
            }
        }
    }

    /**
     * Error code 0 starts another attempt with the same credentials from inside the callback, and
     * each further code 0 repeats this; code 2 shows the no-network toast; other codes and success
     * do nothing.
     */
    private void signInEasemob(final String username, final String password) {
        UserSession.login2(appContext, username, password, new UserSession.LoginCallback() {
            @Override
            public void onSuccess2() {

            }

            @Override
            public void onError2(int code, String message) {
                switch (code) {
                    case 0:
                        signInEasemob(username, password);
                        break;
                    case 2:
                        //无网络
                        ToastUtils.showNetFailToast(appContext);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Logs the current Easemob user out and signs the new one in only after logout succeeds. A
     * failed logout is tried once more with retry set to false; if that also fails, sign-in is not
     * attempted.
     */
    private void signInEasemobOrRetry(final String username, final String password, final boolean retry) {
        UserSession.logout2(new UserSession.LogoutCallback() {
            @Override
            public void onSuccess3() {
                signInEasemob(username, password);
            }

            @Override
            public void onError3(int i, String s) {
                if (retry) {
                    signInEasemobOrRetry(username, password, false);
                }
            }
        });
    }

    /**
     * 第三方登录
     *
     * @param event    WeChat,QQ,SINA
     * @param listener
     */
    public void loginThirdParty(String event, LoginListener listener) {
        // A null listener makes the call do nothing. Each call replaces the shared listener and
        // both callback objects before authorizing.
        if (listener != null) {
            loginListener = listener;
            uiHandler = new UiMessageCallback();
            platformListener = new PlatformCallback();

            // Event strings other than these three match nothing and start no authorization. The
            // chosen platform field must already be set by its init method, since
            // authorizePlatform dereferences it.
            if (event.equals("thirdAccountWeChat")) {
                authorizePlatform(wechatPlatform);
            } else if (event.equals("thirdAccountQQ")) {
                authorizePlatform(qqPlatform);
            } else if (event.equals("thirdAccountSINA")) {
                authorizePlatform(weiboPlatform);
            }
        }
    }

    /**
     * Platform objects come from ShareSDK by name; the init methods only cache them in static
     * fields.
     */
    public void initQqPlatform() {
        qqPlatform = ShareSDK.getPlatform(QQ.NAME);
    }

    public void initWeiboPlatform() {
        weiboPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
    }

    public void initWechatPlatform() {
        wechatPlatform = ShareSDK.getPlatform(Wechat.NAME);
    }

    /**
     * A null platform field is only fetched, and no account is removed for it on that call; an
     * existing one has its stored authorization removed when isClientValid is true. So a first
     * call after startup just fills the fields, and a second call clears accounts.
     */
    public void removeAllAccounts() {

        if (qqPlatform == null) {
            qqPlatform = ShareSDK.getPlatform(QQ.NAME);
        } else {
            if (qqPlatform.isClientValid()) {
                qqPlatform.removeAccount(true);
            }
        }

        if (weiboPlatform == null) {
            weiboPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
        } else {
            if (weiboPlatform.isClientValid()) {
                weiboPlatform.removeAccount(true);
            }
        }

        if (wechatPlatform == null) {
            wechatPlatform = ShareSDK.getPlatform(Wechat.NAME);
        } else {
            if (wechatPlatform.isClientValid()) {
                wechatPlatform.removeAccount(true);
            }
        }
    }

    /**
     * Sets the listener before showUser so the ShareSDK result reaches PlatformCallback. The
     * WeChat client check runs after the request has started; when it fails, a toast is shown and
     * the listener gets onRequestFailed. No other platform is checked.
     */
    private void authorizePlatform(Platform platform) {
        platform.setPlatformActionListener(platformListener);
        platform.SSOSetting(false);
        platform.showUser(null);
        if (platform == wechatPlatform && !platform.isClientValid()) {
            // 未安装微信客户端
            ToastUtils.showText(appContext, appContext.getResources().getString(R.string.wechat_not_found));
            loginListener.onRequestFailed();
        }
    }

    /**
     * Reads the authorized identity from the platform's PlatformDb and posts it to
     * /auth/local/signin as provider, identifier, tokens and user maps. Only WeChat supplies a
     * unionid, taken from the exported db data; for other platforms it is sent as an empty string,
     * as is the provider for an unknown platform name.
     */
    private void loginWithPlatform(Platform platform) {
        PlatformDb db = platform.getDb();
        final String platformName = platform.getName();
        String pId = "";
        String pUnionId = "";
        if ("SinaWeibo".equals(platformName)) {
            pId = PlatformTypeEnum.Weibo.getValue();
        } else if ("Wechat".equals(platformName)) {
            pId = PlatformTypeEnum.Wechat.getValue();
            pUnionId = extractUnionId(db.exportData());
        } else if ("QQ".equals(platformName)) {
            pId = PlatformTypeEnum.QQ.getValue();
        }

        String pUserId = db.getUserId();
        String accessToken = db.getToken();
        // Treats the stored expiry as epoch milliseconds and formats it in the yyyy-MM-dd HH:mm:ss
        // pattern, which is sent as the token's expires value.
        String pAuthDate = DateUtils.formatDateWithPattern(new Date(Long.valueOf(db.getExpiresTime())), "yyyy-MM-dd HH:mm:ss");
        Log.v("TOK:", pAuthDate);
        String pNickName = db.getUserName();
        // Gender defaults to true and only "f" sets false, so "m", an empty value or any other
        // value all send true; it goes into the body as the string "true" or "false".
        boolean pGender = true;
        if ("m".equals(db.getUserGender())) {
            pGender = true;
        } else if ("f".equals(db.getUserGender())) {
            pGender = false;
        }
        String pAvatar = db.getUserIcon();
        YGUser user = new YGUser();
        user.avatar = pAvatar;
        user.gender = pGender;
        user.nickName = pNickName;

        RequestParams getParams = new RequestParams();

        Map<String, Object> tokens = new HashMap<String, Object>();
        tokens.put("accessToken", accessToken);
        tokens.put("expires", pAuthDate);
        Map<String, Object> puser = new HashMap<String, Object>();
        puser.put("nickName", user.nickName);
        puser.put("gender", "" + user.gender);
        puser.put("avatar", user.avatar);
        puser.put("unionid", pUnionId);

        Map<String, Object> postBody = new HashMap<>();
        postBody.put("provider", pId);
        postBody.put("identifier", pUserId);
        postBody.put("tokens", tokens);
        postBody.put("user", puser);

        // Uses an empty query and the nested map as the body.
        new ApiRequest3("/auth/local/signin", getParams, postBody, new HttpResponseHandler<YGUser>() {

            @Override
            public void handleData(YGUser data) {
                if (data == null) {
                    // The listener is null-checked here because it lives in a static field shared
                    // across calls.
                    if (loginListener != null) {
                        loginListener.onRequestFailed();
                    }
                } else {
                    // Maps the ShareSDK platform name to the session tag; any name other than the
                    // three known ones is tagged as Phone.
                    if ("SinaWeibo".equals(platformName)) {
                        data.ygPlatform = "SinaWeibo";
                    } else if ("Wechat".equals(platformName)) {
                        data.ygPlatform = "Wechat";
                    } else if ("QQ".equals(platformName)) {
                        data.ygPlatform = "QQ";
                    } else {
                        data.ygPlatform = "Phone";
                    }

                    handleLoginUser(data);

                    //登陆成功提示
                    postMessage(platformName);

                    ValmevexApplication.getInstance().initPush();
                    if (loginListener != null) {
                        loginListener.onLoginSuccess();
                    }

                    MissionUi.fetchMissionResult("first", true);

                }
            }

            @Override
            public void onErrorResponse(HttpError error) {
                super.onErrorResponse(error);
                if (loginListener != null) {
                    loginListener.onRequestFailed();
                }
            }

            @Override
            public void showServerErrorMessage(ApiError error) {
                // Only a non-null ApiError is reported to the listener.
                if (null != error) {
                    loginListener.onLoginFailed(error.getMessage());
                }
            }
        });
    }

    /**
     * Parses the WeChat export as JSON and returns its unionid, or an empty string when the text
     * is not valid JSON or has no unionid key, since getString throws JSONException for a missing
     * key.
     */
    public static String extractUnionId(String extraData) {
        String unionid = "";
        try {
            JSONObject object = new JSONObject(extraData);
            unionid = object.getString("unionid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return unionid;
    }

    // 发送登录成功消息到UI线程
    private void postMessage(String platformName) {
        // Message 2 carries the platform name in obj, but UiMessageCallback only reads what,
        // showing the success toast on the UI thread.
        Message message = new Message();
        message.what = 2;
        message.obj = platformName;
        UIHandler.sendMessage(message, uiHandler);
    }

    //回调操作
    private class PlatformCallback implements PlatformActionListener {

        /**
         * Only a completed user-info action goes on to backend login, after message 5 is queued;
         * any other completed action counts as a failed authorization.
         */
        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> res) {
            if (action == Platform.ACTION_USER_INFOR) {
                //进行授权登陆操作
                UIHandler.sendEmptyMessage(5, uiHandler);
                loginWithPlatform(platform);
            } else {
                if (loginListener != null) {
                    loginListener.onAuthFailed();
                }
            }
        }

        /**
         * Reports onAuthFailed at once, and for the user-info action also queues message 4, whose
         * handler shows a toast and calls onAuthFailed again, so the listener hears it twice.
         */
        @Override
        public void onError(Platform platform, int action, Throwable t) {
            if (loginListener != null) {
                loginListener.onAuthFailed();
            }
            if (action == Platform.ACTION_USER_INFOR) {
                UIHandler.sendEmptyMessage(4, uiHandler);
            }
            t.printStackTrace();
        }

        /**
         * Same pattern as onError, using message 3 and the cancel toast.
         */
        @Override
        public void onCancel(Platform platform, int action) {
            if (loginListener != null) {
                loginListener.onAuthFailed();
            }
            if (action == Platform.ACTION_USER_INFOR) {
                UIHandler.sendEmptyMessage(3, uiHandler);
            }
        }
    }

    /**
     * ui处理类
     */
    private class UiMessageCallback implements Handler.Callback {

        /**
         * Maps message codes to feedback: 1 and 5 only log, 2 shows the success toast, 3 and 4
         * show the cancel and failure toasts and report onAuthFailed. Returning false for every
         * code tells the Handler the message was not consumed, so its own handleMessage still
         * runs.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    LogUtils.error("UserLoginUtils", "用户信息已存在，正在跳转登录操作…");
                }
                break;
                //登陆成功
                case 2: {
                    ToastUtils.showSuccessToast(appContext, appContext.getResources().getString(R.string.user_login_success));
                }
                break;
                //授权操作已经取消
                case 3: {
                    ToastUtils.showText(appContext, appContext.getResources().getString(R.string.user_authorization_cancel));
                    LogUtils.error("UserLoginUtils", "授权操作已取消");
                    if (loginListener != null) {
                        loginListener.onAuthFailed();
                    }
                }
                break;
                //授权操作遇到错误
                case 4: {
                    ToastUtils.showText(appContext, appContext.getResources().getString(R.string.user_authorization_fail));
                    LogUtils.error("UserLoginUtils", "授权操作遇到错误，可能原因：微信登录，需要微信客户端");
                    if (loginListener != null) {
                        loginListener.onAuthFailed();
                    }
                }
                break;
                //授权成功
                case 5: {
                    LogUtils.error("UserLoginUtils", "授权成功，正在跳转登录操作…");
                }
                break;
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * onLoginFailed carries a server message, onRequestFailed covers network failure or empty
     * data, onAuthFailed covers third-party authorization, and onNeedSetPassword may receive a
     * null user.
     */
    public interface LoginListener {
        void onLoginSuccess();

        void onLoginFailed(String message);

        void onNeedSetPassword(YGUser user);

        void onRequestFailed();

        void onAuthFailed();
    }


    /**
     * onExistCheckError carries a server message; onExistCheckFailed covers network errors and
     * unparsable responses.
     */
    public interface ExistListener {
        void onAccountExisted();

        void onExistCheckError(String message);

        void onAccountNotExisted();

        void onExistCheckFailed();
    }

    /**
     * Uses ApiRequest with a String handler, so the raw response is parsed here and must have the
     * shape {"data":{"existed":bool}}; a missing key or bad JSON goes to onExistCheckFailed.
     */
    public void checkAccountExists(final String phone, final ExistListener listener) {

        if (listener == null) {
            throw new RuntimeException("Please init and set ExistListener");
        }

        RequestParams getParams = new RequestParams();
        getParams.put("phoneNumber", phone);

        new ApiRequest("/auth/local/existed", getParams, new HttpResponseHandler<String>() {

            @Override
            public void handleData(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    JSONObject result = json.getJSONObject("data");
                    boolean isExisted = result.getBoolean("existed");
                    if (isExisted) {
                        listener.onAccountExisted();
                    } else {
                        listener.onAccountNotExisted();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onExistCheckFailed();
                }

            }

            @Override
            public void onErrorResponse(HttpError error) {
                super.onErrorResponse(error);
                listener.onExistCheckFailed();
            }

            @Override
            public void showServerErrorMessage(ApiError error) {
                if (error != null) {
                    listener.onExistCheckError(error.getMessage());
                }
            }
        });
    }


    public interface RegisterListener {
        void onRegisterSuccess();

        void onRegisterError(String message);

        void onRegisterRequestFailed();
    }

    /**
     * Sends its fields only in the body, with smsService set to local. On success it logs the new
     * user in through handleLoginUser but, unlike the login methods, sets no ygPlatform tag and
     * does not fetch missions.
     */
    public void register(final String phone, String password, String code, final RegisterListener listener) {
        if (listener == null) {
            throw new RuntimeException("Please init and set OnRegisterListener");
        }

        Map<String, Object> postBody = new HashMap<>();
        RequestParams getParams = new RequestParams();
        postBody.put("phoneNumber", phone);
        postBody.put("password", password);
        postBody.put("code", code);
        postBody.put("smsService", "local");

        new ApiRequest3("/auth/local/signup", getParams, postBody, new HttpResponseHandler<YGUser>() {
            @Override
            public void handleData(YGUser data) {
                if (data == null) {
                    listener.onRegisterRequestFailed();
                    return;
                }
                ToastUtils.showSuccessToast(appContext, appContext.getResources().getString(R.string.user_register_success));
                handleLoginUser(data);

                ValmevexApplication.getInstance().initPush();

                listener.onRegisterSuccess();
            }

            @Override
            public void onErrorResponse(HttpError error) {
                super.onErrorResponse(error);
                listener.onRegisterRequestFailed();
            }

            @Override
            public void showServerErrorMessage(ApiError error) {
                if (error != null) {
                    listener.onRegisterError(error.getMessage());
                }
            }
        });

    }


    public interface ResetPasswordListener {
        void onResetSuccess();

        void onResetUser(YGUser user);

        void onResetError(String message);
    }

    /**
     * A response with no user data counts as plain success, while returned user data goes to
     * onResetUser instead. A network error reports an empty message.
     */
    public void resetPassword(String phone, String password, String code, final ResetPasswordListener listener) {

        if (listener == null) {
            throw new RuntimeException("Please init and set OnResetPasswordListener ! ");
        }

        RequestParams getParams = new RequestParams();
        Map<String, Object> postBody = new HashMap<>();
        postBody.put("phoneNumber", phone);
        postBody.put("password", password);
        postBody.put("code", code);
        postBody.put("smsService", "local");
        new ApiRequest3("/auth/local/resetPassword", getParams, postBody, new HttpResponseHandler<YGUser>() {

            @Override
            public void handleData(YGUser data) {
                if (data == null) {
                    listener.onResetSuccess();
                } else {
                    listener.onResetUser(data);
                }
            }

            @Override
            public void onErrorResponse(HttpError error) {
                super.onErrorResponse(error);
                listener.onResetError("");
            }

            @Override
            public void showServerErrorMessage(ApiError error) {
                if (error != null) {
                    listener.onResetError(error.getMessage());
                }
            }
        });

    }

    public interface BindListener {
        void onBindSuccess();

        void onBindError(String message);

        void onBindRequestFailed();
    }

    /**
     * Links a phone number to the current account; returned user data replaces the stored session,
     * but onBindSuccess is called even when no data comes back.
     */
    public void bindAccount(String phone, String code, final BindListener listener) {
        if (listener == null) {
            throw new RuntimeException("Please init and set OnBindListener ! ");
        }

        RequestParams getParams = new RequestParams();
        Map<String, Object> postBody = new HashMap<>();
        postBody.put("phoneNumber", phone);
        postBody.put("code", code);
        postBody.put("smsService", "local");

        new ApiRequest3("/auth/local/connect", getParams, postBody, new HttpResponseHandler<YGUser>() {

            @Override
            public void handleData(YGUser data) {
                if (data != null) {
                    UserSession.saveUser(data);
                }

                listener.onBindSuccess();
            }

            @Override
            public void onErrorResponse(HttpError error) {
                super.onErrorResponse(error);
                listener.onBindRequestFailed();
            }

            @Override
            public void showServerErrorMessage(ApiError error) {
                if (error != null) {
                    listener.onBindError(error.getMessage());
                }
            }
        });

    }


    /**
     * 启动登录页面
     *
     * @param context
     */
    public static void startLoginActivity(Context context) {
        // All four launchers build the same implicit intent with the app's login action and the
        // default category, so the login screen is found through an intent filter for that action.
        Intent intent = new Intent();
        intent.setAction("cn.valmevex.mydoctor.intent.action.user.Login");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }

    /**
     * 启动登录页面
     *
     * @param context
     * @param target
     */
    public static void startLoginActivityWithTarget(Context context, String target) {
        Intent intent = new Intent();
        intent.setAction("cn.valmevex.mydoctor.intent.action.user.Login");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The target value is passed under the extra key_target_key for the login screen to read.
        intent.putExtra("key_target_key", target);
        context.startActivity(intent);
    }

    /**
     * The result comes back to this Activity's onActivityResult with the given requestCode.
     */
    public static void startLoginActivityForResult(Activity activity, int requestCode) {
        Intent intent1 = new Intent();
        intent1.setAction("cn.valmevex.mydoctor.intent.action.user.Login");
        intent1.addCategory(Intent.CATEGORY_DEFAULT);
        activity.startActivityForResult(intent1, requestCode);
    }

    /**
     * Starting from the support Fragment routes the result to the Fragment rather than to its host
     * activity.
     */
    public static void startLoginFragmentForResult(Fragment fragment, int requestCode) {
        Intent intent1 = new Intent();
        intent1.setAction("cn.valmevex.mydoctor.intent.action.user.Login");
        intent1.addCategory(Intent.CATEGORY_DEFAULT);
        fragment.startActivityForResult(intent1, requestCode);
    }
}
