/*
 * Base for screens that need the Hyphenate chat client logged in and that offer customer service.
 * loginEasemob picks an identity: the session's huanxin account when a session exists, or the
 * device id as both username and password. A session without that account first requests it from
 * /user/hx. If the client is already logged in as that identity, chatReady is set. If it is logged
 * in as another user, loginEasemobAccount logs out first. Otherwise it logs in directly.
 * showCustomerServiceDialog records a statistics event, then opens a chat with the service user
 * when chatReady is set, or else shows a dialog with the service phone number, which
 * dialCustomerService passes to the dialer.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.callback.ChatCallback;
import cn.valmevex.mydoctor.easemob.EaseMobManager;
import cn.valmevex.mydoctor.easemob.activity.ChatActivity;
import cn.valmevex.mydoctor.easemob.config.ChatConfig;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.ApiRequest2;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.utils.DeviceUtils;
import cn.valmevex.mydoctor.utils.IMUtils;
import cn.valmevex.mydoctor.utils.PrefsUtils;
import cn.valmevex.mydoctor.view.widget.AlertDialogHelper;

import com.baidu.mobstat.StatService;
import com.hyphenate.chat.EMClient;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 基础环信
 */
public abstract class BaseEaseMobActivity extends BaseActivity {

    public EaseMobListener listener;
    /**
     * Read from the "yg_config" preferences in showCustomerServiceDialog when empty.
     * dialCustomerService treats an empty value or the text "null" as no number.
     */
    protected String phoneNumber;
    /**
     * Set true here only when the client is already signed in as the wanted user. When true, the
     * service dialog opens a chat instead of showing the phone number.
     */
    protected boolean chatReady;
    protected ChatCallback callback;

    /**
     * One map is reused for every statistics event. It is cleared before each use so only the
     * current source is sent.
     */
    private HashMap<String, String> eventParams = new HashMap<>();

    /**
     * 加载静态数据配置
     */
    public void loadStaticConfig() {
        RequestParams params = new RequestParams();
        new ApiRequest2("/static", params, new StaticConfigCallback(this));
    }

    public void setListener(EaseMobListener listener) {
        this.listener = listener;
    }

    /**
     * 登录环信，已登录同一账号时直接标记可聊天
     */
    public void loginEasemob() {
        // initSession also refreshes the inherited session field from the application, so the
        // checks below see the current session.
        if (initSession()) {
            if (session.huanxin == null) {
                // 获取环信用户
                fetchHuanxinUser();
            } else {
                if (EaseMobManager.getInstance().isLoggedIn()) {
                    String currentUser = EMClient.getInstance().getCurrentUser();
                    // Comparing the client's current user with the wanted account avoids a logout
                    // and login cycle when that account is already signed in.
                    if (!TextUtils.isEmpty(currentUser) && currentUser.equals(session.huanxin.username)) {
                        chatReady = true;
                    } else {
                        // Logged in as someone else: loginEasemobAccount logs out, handing these
                        // credentials to its callback, which logs in with them.
                        loginEasemobAccount(session.huanxin.username, session.huanxin.password, true);
                    }
                } else {
                    loginWithCredentials(session.huanxin.username, session.huanxin.password);
                }
            }
        } else {
            if (EaseMobManager.getInstance().isLoggedIn()) {
                String currentUser = EMClient.getInstance().getCurrentUser();
                // Without a session, the device id serves as both the chat username and password.
                if (!TextUtils.isEmpty(currentUser) && currentUser.equals(DeviceUtils.getDeviceId())) {
                    chatReady = true;
                } else {
                    loginEasemobAccount(DeviceUtils.getDeviceId(), DeviceUtils.getDeviceId(), true);
                }
            } else {
                loginWithDeviceId();
            }
        }
    }

    private void loginWithDeviceId() {
        String deviceId = DeviceUtils.getDeviceId();
        IMUtils.login(context, deviceId, deviceId, new DeviceLoginCallback(this));
    }

    private void loginWithCredentials(String username, String password) {
        IMUtils.login(context, username, password, new AccountLoginCallback(this, username, password));
    }

    private void registerAccount() {
        final String deviceId = DeviceUtils.getDeviceId();
        // Performs the same device-id login as loginWithDeviceId, but the result goes to a
        // RegisterCallback.
        IMUtils.login(context, deviceId, deviceId, new RegisterCallback(this));
    }

    private void notifyLoginFailure() {
        // runOnUiThread makes the runnable run on the UI thread, whichever thread calls this
        // method.
        runOnUiThread(new LoginFailureRunnable(this));
    }

    public void initCallback() {
        callback = new EaseChatCallback(this);
    }

    protected void fetchHuanxinUser() {
        RequestParams params = new RequestParams();
        new ApiRequest("/user/hx", params, params.toMap(), new HuanxinUserCallback(this));
    }

    final void loginEasemobAccount(final String username, final String password, final boolean isDefault) {
        // Always logs out first. The username, password and isDefault go to the logout callback
        // rather than being used here.
        IMUtils.logout(new EaseLogoutCallback(this, username, password, isDefault));
    }

    /**
     * 获取session对象，返回是否存在
     */
    @Override
    protected boolean initSession() {
        if (application == null) {
            // Falls back to the application singleton when the inherited field is unset.
            application = ValmevexApplication.getInstance();
        }
        session = application.getSession();
        return session != null;
    }

    /**
     * 显示客服窗口
     *
     * @param source 统计事件的参数
     */
    public void showCustomerServiceDialog(String source) {
        eventParams.clear();
        eventParams.put("Home", source);
        MobclickAgent.onEvent(context, "Home", eventParams);
        StatService.onEvent(context, "Home", source);
        // When chatReady is false, the code falls through to the phone dialog instead.
        if (chatReady) {
            Intent intent = new Intent(context, ChatActivity.class);
            intent.putExtra("singleType", 101);
            intent.putExtra("userId", ChatConfig.getInstance(context).getServiceUserId());
            startActivity(intent);
        } else {
            if (TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = PrefsUtils.getString(context, "yg_config", "customerPhoneNumInServer", "");
            }
            if (TextUtils.isEmpty(phoneNumber)) {
                // 未获取到本地存放的客服电话时。直接从服务器获取
                loadStaticConfig();
            }
            String content = String.format(context.getResources().getString(R.string.customer_service_content), phoneNumber);
            String negative = context.getResources().getString(R.string.cancel_label);
            String positive = context.getResources().getString(R.string.customer_service_connect);

            AlertDialogHelper.showDialog(context, "", content, negative, positive, true, new CustomerServiceDialogListener(this));
        }
    }

    @Override
    protected void onLoginRequired() {
        navigateTo(LoginActivity.class);
    }

    public void dialCustomerService() {
        // The literal string "null" counts as no number, the same as empty.
        if (!TextUtils.isEmpty(phoneNumber) && !"null".equals(phoneNumber)) {

            Uri uri = Uri.parse("tel:" + phoneNumber);
            Intent dialIntent = new Intent(Intent.ACTION_DIAL, uri);
            startActivity(dialIntent);

        } else {
            // Without a number, NoPhoneNumberRunnable runs on the UI thread instead of the dialer.
            runOnUiThread(new NoPhoneNumberRunnable(this));
        }
    }
}
