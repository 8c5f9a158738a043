/*
 * Logs the app into the Easemob chat service from any subclass activity, using either the
 * signed-in user's huanxin chat account or an account keyed on the device ID. loginEaseMob is the
 * entry point. With a current user it uses that user's huanxin credentials, first fetching them
 * from "/user/hx" when absent. Without a current user it checks the phone-state permission and
 * falls back to the device account, registering that account when login fails. Each step runs
 * asynchronously through UserSession callbacks, and a successful login sets loggedIn and dismisses
 * the loading view.
 */
package cn.valmevex.mydoctor.activity.base;

import android.Manifest;
import android.os.Build;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.callback.UserInfoCallback;
import cn.valmevex.mydoctor.easemob.EasemobManager;
import cn.valmevex.mydoctor.easemob.utils.GroupHelper;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.ObjectApiRequest;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.DeviceUtils;
import cn.valmevex.mydoctor.utils.SpUtils;
import cn.valmevex.mydoctor.utils.UserSession;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.hyphenate.chat.EMClient;
import com.valmevex.yuguolibrary.text.PermissionUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purpose of this abstract Activity class is to log in to the Easemob service.
 */
public abstract class BaseEaseMobActivity extends BaseActivity {
    private HashMap<String, String> extras = new HashMap<String, String>();
    /**
     * Receives the outcome of fetchCustomerPhone; when it is null, a loaded number is only cached
     * and failures go unreported.
     */
    public ReadyListener readyListener;
    protected String customerPhoneNumber;
    /**
     * Set true by every successful login path and false only when device-account registration
     * fails with an unhandled code; nothing else in this class clears it.
     */
    protected boolean loggedIn;

    private static final String[] phonePermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Built by initLoginCallback; fetchUserInfo checks it for null, so fetching without it only
     * saves the user.
     */
    protected UserInfoCallback loginCallback;

    public interface ReadyListener {
        void onPhoneNumberLoaded(String phoneNumber);

        void onFailed();
    }

    public void setReadyListener(ReadyListener r) {
        readyListener = r;
    }


    /**
     * Requests "/static" and reads data, then contact, then phoneNumber, fetching each level as a
     * string and parsing it again as a JSON object.
     */
    public void fetchCustomerPhone() {
        final BaseEaseMobActivity activity = this;
        RequestParams requestParams = new RequestParams();
        new ApiRequest("/static", requestParams, new HttpResponseHandler<String>() {

            @Override
            public void handleData(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    jsonObject = new JSONObject(jsonObject.getString("data"));
                    jsonObject = new JSONObject(jsonObject.getString("contact"));
                    customerPhoneNumber = jsonObject.getString("phoneNumber");
                    // The number is cached in the "yg_config" preferences under
                    // "customerPhoneNumInServer" through runOnUiThread, while the listener below
                    // is called directly on whatever thread handleData runs on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SpUtils.putString(activity.context, "yg_config",
                                    "customerPhoneNumInServer", customerPhoneNumber);
                        }
                    });
                    if (null != readyListener) {
                        readyListener.onPhoneNumberLoaded(customerPhoneNumber);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (null != readyListener) {
                        readyListener.onFailed();
                    }
                }
            }

            @Override
            public void onErrorResponse(HttpError httpError) {
                super.onErrorResponse(httpError);
                if (null != readyListener) {
                    readyListener.onFailed();
                }
            }
        });

    }

    /**
     * A user without huanxin credentials triggers a fetch, and loginCallback re-enters this method
     * afterwards. A session already held by the same huanxin user is kept, and only data is
     * reloaded. A session held by anyone else is logged out first. With no session it logs in
     * directly, and with no current user it goes through the device-account path.
     */
    public void loginEaseMob() {
        if (loadCurrentUser()) {
            if (null == currentUser.huanxin) {
                initLoginCallback();
                fetchUserInfo();
            } else {
                if (EasemobManager.getInstance().isLoggedIn()) {
                    //表示已经登陆过, 判断当前用户是否和自己的环信账号相同, 如果相同则表示不用重新登录
                    String easeMobUser = EMClient.getInstance().getCurrentUser();
                    if (!StringUtils2.isNullOrEmpty(easeMobUser) &&
                            easeMobUser.equals(currentUser.huanxin.username)) {
                        // No new login is needed, so only local groups and conversations are
                        // reloaded and the group list is refreshed from the server.
                        loggedIn = true;
                        // 登入成功后执行的事情
                        EMClient.getInstance().groupManager().loadAllGroups();
                        EMClient.getInstance().chatManager().loadAllConversations();
                        GroupHelper.loadGroupsFromServer();
                    } else {
                        // The three-argument overload logs out before logging in, so the other
                        // account's session is dropped before these credentials are used.
                        loginWithCredentials(currentUser.huanxin.username, currentUser.huanxin.password, true);
                    }
                } else {
                    //尝试登录
                    loginWithCredentials(currentUser.huanxin.username, currentUser.huanxin.password);
                }
            }
        } else {
            //权限判断
            checkPermissions(4096);
        }
    }

    /**
     * 使用设备账号登录环信
     */
    private void loginWithDeviceAccount() {
        // The device ID serves as both username and password, so a session already held by that ID
        // is kept and any other session is replaced.
        if (EasemobManager.getInstance().isLoggedIn()) {
            //表示已经登陆过, 判断当前用户是否和设备账号相同, 如果相同则表示不用重新登录
            String easeMobUser = EMClient.getInstance().getCurrentUser();
            if (!StringUtils2.isNullOrEmpty(easeMobUser) &&
                    easeMobUser.equals(DeviceUtils.getDeviceId())) {
                loggedIn = true;
            } else {
                loginWithCredentials(DeviceUtils.getDeviceId(), DeviceUtils.getDeviceId(), true);
            }
        } else {
            //尝试登录
            loginWithStoredAccount();
        }
    }

    /**
     * A null or empty device ID does nothing, leaving loggedIn and the loading view as they were.
     * Error code 0 is ignored, and any other code registers the device account, whose success
     * calls this method again.
     */
    private void loginWithStoredAccount() {

        String deviceId = DeviceUtils.getDeviceId();
        if (!StringUtils2.isNullOrEmpty(deviceId)) {
            final BaseEaseMobActivity activity = this;
            UserSession.login2(context, deviceId, deviceId, new UserSession.LoginCallback() {

                @Override
                public void onSuccess2() {
                    loggedIn = true;
                    dismissLoading();
                }

                @Override
                public void onError2(int code, String message) {
                    switch (code) {
                        case 0:
                            break;

                        default:
                            //注册账号尝试登录
                            activity.registerDeviceAccount();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Error handling: code 0 is ignored, 200 runs a logout-then-login cycle, 204 falls back to the
     * device account, and any other code shows the network failure toast without dismissing
     * loading.
     */
    private void loginWithCredentials(final String username, final String password) {
        UserSession.login2(context, username, password, new UserSession.LoginCallback() {

            @Override
            public void onSuccess2() {
                loggedIn = true;
                dismissLoading();
            }

            @Override
            public void onError2(int code, String message) {
                switch (code) {
                    case 0:
                        break;
                    case 200:
                        loginWithCredentials(username, password, true);
                        break;
                    case 204:
                        loginWithStoredAccount();
                        break;
                    default:
                        showLoginError();
                        break;
                }
            }
        });
    }

    /**
     * 先退出环信再登录
     */
    private void loginWithCredentials(String username, String password, final boolean retryOnFailure) {
        final String j_username = username;
        final String j_password = password;
        // retryOnFailure allows one extra attempt when logout fails; that retry passes false, so a
        // second logout failure stops silently and the login never runs.
        UserSession.logout2(new UserSession.LogoutCallback() {
            @Override
            public void onSuccess3() {
                loginWithCredentials(j_username, j_password);
            }

            @Override
            public void onError3(int code, String message) {
                if (retryOnFailure) {
                    loginWithCredentials(j_username, j_password, false);
                }
            }
        });
    }


    /**
     * Registers the device ID as both username and password, and a successful registration goes
     * back to loginWithStoredAccount to log in with it. Codes 2 and 203 show the network failure
     * toast and leave loading visible. Any other error clears loggedIn and dismisses the loading
     * view.
     */
    private void registerDeviceAccount() {
        final BaseEaseMobActivity activity = this;
        String deviceId = DeviceUtils.getDeviceId();
        UserSession.register(context, deviceId, deviceId,
                new UserSession.RegisterCallback() {

                    @Override
                    public void onSuccess4() {
                        activity.loginWithStoredAccount();
                    }

                    @Override
                    public void onError4(int i, String s) {
                        switch (i) {
                            case 2:
                                showLoginError();
                                break;
                            case 203:
                                showLoginError();
                                break;
                            default:
                                activity.loggedIn = false;
                                activity.dismissLoading();
                        }
                    }
                });
    }

    /**
     * Posted through runOnUiThread so the toast appears on the UI thread whichever thread the
     * login callback uses.
     */
    private void showLoginError() {
        final BaseEaseMobActivity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showNetFailToast(activity.context);
            }
        });
    }

    /**
     * Success re-enters loginEaseMob only when the reloaded user now has huanxin credentials.
     * Without this check, a server answer lacking them would send loginEaseMob straight back into
     * fetchUserInfo. Failure is ignored.
     */
    public void initLoginCallback() {
        final BaseEaseMobActivity activity = this;
        loginCallback = new UserInfoCallback() {
            @Override
            public void onSuccess() {
                if (activity.loadCurrentUser() && null != activity.currentUser.huanxin) {
                    activity.loginEaseMob();
                }
            }

            @Override
            public void onFailure() {
            }
        };
    }

    protected void fetchUserInfo() {
        // 从服务器获取环信的用户信息
        RequestParams requestParams = new RequestParams();
        final BaseEaseMobActivity activity = this;
        // A non-null user is saved to the application before loginCallback runs, because that
        // callback reloads the current user to look for huanxin credentials. Null data and HTTP
        // errors both report onFailure.
        new ObjectApiRequest("/user/hx", requestParams, requestParams.toObjectMap(), new HttpResponseHandler<YGUser>() {
            @Override
            public void handleData(YGUser user) {
                if (user != null) {
                    ValmevexApplication.instance.saveUser(user);
                    if (activity.loginCallback != null) {
                        activity.loginCallback.onSuccess();
                    }
                } else {
                    if (activity.loginCallback != null) {
                        activity.loginCallback.onFailure();
                    }
                }
            }

            @Override
            public void onErrorResponse(HttpError httpError) {
                super.onErrorResponse(httpError);
                if (activity.loginCallback != null) {
                    activity.loginCallback.onFailure();
                }
            }
        });
    }

    /**
     * Logs out, then restarts the device-account path through checkPermissions; when retry is
     * true, a logout failure is retried once with retry false.
     */
    protected void retryEaseMobLogin(final boolean retry) {
        UserSession.logout2(new UserSession.LogoutCallback() {
            @Override
            public void onSuccess3() {
                checkPermissions(4096);
            }

            @Override
            public void onError3(int code, String message) {
                if (retry) {
                    retryEaseMobLogin(false);
                }
            }
        });
    }

    @Override
    protected boolean loadCurrentUser() {
        // The application reference is filled in only if it is still null; the method reports
        // whether a current user exists.
        if (application == null) {
            application = ValmevexApplication.getInstance();
        }
        currentUser = application.getCurrentUser();
        return currentUser != null;
    }

    @Override
    protected void navigateToLogin() {
        navigateTo(LoginActivity.class);
    }

    /**
     * 判断是否具备读取手机状态的权限
     */
    private void checkPermissions(int requestCode) {
        // Below API 23 permissions are granted at install time, so only newer devices request
        // READ_PHONE_STATE at run time. The answer arrives in onRequestPermissionsResult with the
        // same request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtil.hasAllPermissions(this, phonePermissions)) {
                requestPermissions(phonePermissions, requestCode);
            } else {
                loginWithDeviceAccount();
            }
        } else {
            loginWithDeviceAccount();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 4096 comes from checkPermissions and logs in with the device account only if every
        // permission was granted. Code 4097 logs in when granted and otherwise shows the
        // permission explanation dialog.
        boolean grantedAll = PermissionUtil.allGranted(grantResults);
        switch (requestCode) {
            case 4096:
                if (grantedAll) {
                    //加载数据
                    loginWithDeviceAccount();
                }
                // Returning here skips the super call that 4097 and any other request code reach,
                // and a denial leaves the loading view as it was.
                return;
            case 4097:
                if (grantedAll) {
                    loginWithDeviceAccount();
                    break;
                } else {
                    //打开权限说明对话框
                    showPermissionDialog(permissions,
                            getString(R.string.permission_request_click_customer_service_info),
                            true);
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
