/*
 * Settings screen that shows the app version and cache size and offers rows for clearing the
 * cache, rating the app in a market, checking for updates, help, about, the legal text and logout.
 * initComponents runs initViews, initData and initListeners in that order; initData binds the
 * views and sets this activity as their click listener, and initListeners then fills in the
 * version and cache text using those views. onClick dispatches on the clicked view id and records
 * most choices with two analytics services through the shared eventParams map. Logout asks for
 * confirmation and sends a remote logout request, and only when that succeeds clears local user
 * data and closes the screen.
 */
package cn.valmevex.mydoctor.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.base.BaseEaseMobActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.utils.InsurancePrefs;
import cn.valmevex.mydoctor.utils.UpdateManager;
import cn.valmevex.mydoctor.utils.UserSession;
import cn.valmevex.mydoctor.utils.analytics.StaticDataLoader2;
import cn.valmevex.mydoctor.utils.analytics.YouZanLoginHelper;
import cn.valmevex.mydoctor.utils.tools.AppVersionUtil;
import cn.valmevex.mydoctor.utils.tools.CacheUtils;
import cn.valmevex.mydoctor.view.widget.DialogHelper;
import cn.valmevex.mydoctor.view.widget.LoadingDialog;
import cn.valmevex.mydoctor.view.widget.MessageDialog;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.youzan.androidsdk.YouzanSDK;
import com.valmevex.yuguolibrary.text.AppMarketHelper;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 功能：设置个人系统设置
 */
public class SystemSettingActivity extends BaseEaseMobActivity implements View.OnClickListener {

    /**
     * Computed once when the class loads: if the cache root path is null or empty this stays null,
     * otherwise it is the root plus "/valmevex", so a root of "/data/cache" gives
     * "/data/cache/valmevex". The cache size and clear-cache code choose their branch on whether
     * this is set.
     */
    private static final String cacheDirPath = !StringUtils2.isNullOrEmpty(CacheUtils.getCacheRootPath()) ? CacheUtils.getCacheRootPath() + "/valmevex" : null;//缓存文件根目录
    /**
     * Compared in onActivityResult; only a RESULT_OK result under this code closes the screen.
     */
    private final int loginRequestCode = 1;//请求码

    private RelativeLayout cleanCacheLayout;//清除缓存布局
    private RelativeLayout helpLayout;//帮助
    private RelativeLayout scoreLayout;//评分
    private RelativeLayout versionLayout;//版本
    private RelativeLayout aboutLayout;//关于我们
    private RelativeLayout clauseLayout;//用户协议及免责声明
    private RelativeLayout hostLayout;//host
    private ImageView noticeImage;
    private TextView cacheSizeText;//缓存尺寸
    private Button logoutButton;//登出
    private TextView versionText;
    private MessageDialog messageDialog;
    private LoadingDialog clearDataDialog;

    /**
     * One map is reused for every analytics event and cleared before each put, so each event
     * carries exactly one key.
     */
    private HashMap<String, String> eventParams = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.a_system_set;
    }

    @Override
    protected void initComponents() {
        // initData must run before initListeners, because initListeners writes into views that
        // initData looks up.
        initViews();
        initData();
        initListeners();
        onGroupMessage();
    }

    @Override
    protected void initViews() {
        navigationBar.setTitle(context.getResources().getString(
                R.string.nav_title_system_setting));
        navigationBar.showLeftArrow();
    }

    @Override
    protected void initData() {
        versionText = (TextView) findViewById(R.id.version_text);
        cleanCacheLayout = (RelativeLayout) findViewById(R.id.clean_cache_layout);
        cacheSizeText = (TextView) findViewById(R.id.catch_size_tv);
        helpLayout = (RelativeLayout) findViewById(R.id.help_layout);
        scoreLayout = (RelativeLayout) findViewById(R.id.score_layout);
        versionLayout = (RelativeLayout) findViewById(R.id.version_layout);
        aboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
        clauseLayout = (RelativeLayout) findViewById(R.id.clause_layout);
        logoutButton = (Button) findViewById(R.id.login_out);
        hostLayout = (RelativeLayout) findViewById(R.id.host_layout);
        // The host row is hidden whenever this screen is built.
        hostLayout.setVisibility(View.GONE);
        noticeImage = (ImageView) findViewById(R.id.notice);

        cleanCacheLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        scoreLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        clauseLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        // Both dialogs are created once here and reused on every click.
        clearDataDialog = new LoadingDialog(context, getResources().getString(R.string.system_progress_clear_data));

        // The dialog cannot be cancelled, so its button's dismiss call is the only way it closes.
        messageDialog = new MessageDialog(context, getResources().getString(R.string.system_message_error), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        }, null);
        messageDialog.setCancelable(false);
    }

    @Override
    protected void initListeners() {
        // The version row reads as the localized prefix followed by the version name.
        final String versionName = AppVersionUtil.getVersionName(context);
        versionText.setText(getResources().getString(R.string.system_current_version_code) + versionName);
        // With no logged-in user there is nothing to log out of, so the button is hidden.
        if (ValmevexApplication.getInstance().getCurrentUser() == null) {
            logoutButton.setVisibility(View.GONE);
        }
        refreshCacheSize();
        onGroupMessage();
    }


    /**
     * 刷新缓存大小显示
     */
    private void refreshCacheSize() {
        // A set cacheDirPath means only that directory is measured; otherwise the general cache
        // size from CacheUtils is shown. Any exception is printed and the previous text stays.
        try {
            if (!StringUtils2.isNullOrEmpty(cacheDirPath)) {
                cacheSizeText.setText(CacheUtils.calculateCacheSize(context, new File(cacheDirPath)));
            } else {
                cacheSizeText.setText(CacheUtils.getCacheSize(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean_cache_layout: //清除缓存
                // The loading dialog is shown and dismissed inside this one handler, and the toast
                // after it appears even when clearing throws, because the catch only prints the
                // error.
                clearDataDialog.show();
                try {
                    // cacheDirPath is passed as is and may be null. The displayed size is
                    // recomputed right after, by the same rule as refreshCacheSize.
                    CacheUtils.clearCache(context, cacheDirPath);
                    if (!StringUtils2.isNullOrEmpty(cacheDirPath)) {
                        cacheSizeText.setText(CacheUtils.calculateCacheSize(context, new File(cacheDirPath)));
                    } else {
                        cacheSizeText.setText(CacheUtils.getCacheSize(context));
                    }
                    eventParams.clear();
                    eventParams.put("Clear_Setting", "Clear_Setting");
                    MobclickAgent.onEvent(context, "Setting", eventParams);
                    StatService.onEvent(context, "Setting", "清除缓存");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                clearDataDialog.dismiss();
                ToastUtils.showText(context, context.getResources().getString(R.string
                        .user_clear_data));
                break;
            // AppMarketHelper opens a market page for this package; if no app can handle it, the
            // ActivityNotFoundException becomes a short toast.
            case R.id.score_layout: //评分
                try {
                    eventParams.clear();
                    eventParams.put("Review_Setting", "Review_Setting");
                    MobclickAgent.onEvent(context, "Setting", eventParams);
                    StatService.onEvent(context, "Setting", "评分");
                    AppMarketHelper.openMarket(context, getPackageName());
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, getResources().getString(R.string.system_no_app_store), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.version_layout: //版本信息
                eventParams.clear();
                eventParams.put("Version_Setting", "Version_Setting");
                MobclickAgent.onEvent(context, "Setting", eventParams);
                StatService.onEvent(context, "Setting", "版本号");
                // Starts an update check through the shared UpdateManager, with this activity as
                // its context.
                UpdateManager.getInstance().checkUpdate(this, false, true, true);
                break;
            case R.id.help_layout: //帮助
                navigateTo(CustomerServiceActivity.class);
                break;
            case R.id.about_layout: //关于
                eventParams.clear();
                eventParams.put("About_Setting", "About_Setting");
                MobclickAgent.onEvent(context, "Setting", eventParams);
                StatService.onEvent(context, "Setting", "关于燕郊");
                startActivity(new Intent(this, AboutYGActivity.class));
                break;
            case R.id.clause_layout: //用户协议和免责声明
                eventParams.clear();
                eventParams.put("Agree_Setting", "Agree_Setting");
                MobclickAgent.onEvent(context, "Setting", eventParams);
                StatService.onEvent(context, "Setting", "用户协议及免责声明");
                navigateTo(SettingLegalActivity.class);
                break;
            case R.id.host_layout: //切换host
                navigateTo(ChangeHostActivity.class);
                break;
            case R.id.login_out: //登出
                // The confirmation dialog is shown only while a user is logged in, and its
                // callback calls logout only for action 1.
                if (ValmevexApplication.getInstance().getCurrentUser() != null) {
                    DialogHelper.showCommonDialog(context, "",
                            context.getString(R.string.dialog_is_logout_content), true,
                            new DialogHelper.ActionListener() {
                                @Override
                                public void onAction(int action) {
                                    if (action == 1) {
                                        logout();
                                    }
                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    private void logout() {
        // Logout consists solely of the remote account logout below.
        logoutYouZan();
    }

    /**
     * 登出有赞账号，成功后清除本地用户数据并关闭页面
     */
    private void logoutYouZan() {
        // On success the SDK session is ended, local user data is cleared and the screen closes;
        // on failure only a toast is shown and local data is kept.
        new YouZanLoginHelper(new YouZanLoginHelper.LogoutCallback() {
            @Override
            public void onLogoutSuccess() {
                YouzanSDK.userLogout(context);
                clearUserData();
                finish();
            }

            @Override
            public void onLogoutFailure() {
                ToastUtils.showTextResource(context, R.string.a_system_setting_logout_you_zan_fail);
            }
        }).requestLogout();
    }

    /**
     * Clears insurance items, re-initializes push, clears the session and calls
     * retryEaseMobLogin(true), then shows the logout toast, broadcasts the logout and finally logs
     * out the application object and clears any selected insurance.
     */
    private void clearUserData() {
        StaticDataLoader2.getInstance().clearInsuranceItems();
        ValmevexApplication.getInstance().initPush();
        UserSession.clearUser();
        retryEaseMobLogin(true);
        ToastUtils.showText(context, context.getResources().getString(R.string
                .user_log_out));
        //通知更新UI
        sendLogoutBroadcast();
        ValmevexApplication.getInstance().logout();
        clearSelectedInsurance();
    }

    private void clearSelectedInsurance() {
        // Stored insurance info is cleared only when the saved company id equals the literal
        // "select_insurance_company_id"; any other id is kept.
        if (InsurancePrefs.getInsuranceCompanyId(context).equals("select_insurance_company_id")) {
            InsurancePrefs.clearInsuranceInfo(context);
        }
    }

    private void sendLogoutBroadcast() {
        // The intent has only an action and no extras, so receivers must match on the
        // "system_out_action" string.
        Intent intent = new Intent();
        intent.setAction("system_out_action");
        context.sendBroadcast(intent);
    }

    /**
     * Hook with an empty body here; called from initComponents and initListeners.
     */
    protected void onGroupMessage() {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The outer switch picks the result code and the inner one the request code, so a result
        // is acted on only when both match.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case loginRequestCode:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //统计页面
        MobclickAgent.onPageStart("SystemSettingActivity");
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_system_setting));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SystemSettingActivity");
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_system_setting));
    }

}
