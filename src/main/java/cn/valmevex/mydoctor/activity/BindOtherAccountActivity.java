/*
 * Lets the user link or unlink WeChat, QQ and Weibo logins through ShareSDK. onCreate parses the
 * user from the "userJsonStr" extra, builds the views, then marks each platform row bound or
 * unbound from the user's passports. Tapping an unbound row starts platform authorization,
 * reported to an AuthorizeListener. Tapping a bound row asks for confirmation to unbind, but only
 * when the user holds more than one passport. bindPlatform sends the platform user id and token to
 * /auth/local/connect. unbindPlatform removes the ShareSDK account and calls
 * /auth/local/disconnect. ShareSDK is initialised in initSdkAndBindState and stopped in onDestroy.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.JsonMapper;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.PlatformTypeEnum;
import cn.valmevex.mydoctor.model.YGPassport;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.DateUtils;
import com.valmevex.yuguolibrary.text.ToastUtils;
import cn.valmevex.mydoctor.view.widget.AlertDialogHelper;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定其他认证平台
 */
public class BindOtherAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index 0 is WeChat, 1 QQ, 2 Weibo and 3 the local account. Only the first three drive the
     * rows and clicks.
     */
    boolean[] bound = new boolean[4];
    private LinearLayout wechatLayout;
    private ImageView wechatIcon;
    private TextView wechatText;
    private LinearLayout qqLayout;
    private ImageView qqIcon;
    private TextView qqText;
    private LinearLayout weiboLayout;
    private ImageView weiboIcon;
    private TextView weiboText;
    private Platform wechatPlatform;
    private Platform qqPlatform;
    private Platform weiboPlatform;
    /**
     * Parsed once in onCreate and read by initSdkAndBindState and hasMultiplePassports.
     */
    private YGUser user;

    @Override
    protected int getLayoutId() {
        return R.layout.bind_other_account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        try {
            // A JSONException is only printed, which leaves user null.
            user = (YGUser) JsonMapper.fromJson(new JSONObject(intent.getStringExtra("userJsonStr")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initTitle();
        // initViews must run before initSdkAndBindState, whose set*Bound and set*Unbound methods
        // write to the icon and text views.
        initViews();
        initSdkAndBindState();
    }

    private void initSdkAndBindState() {
        ShareSDK.initSDK(context);

        wechatPlatform = ShareSDK.getPlatform(context, Wechat.NAME);
        qqPlatform = ShareSDK.getPlatform(context, QQ.NAME);
        weiboPlatform = ShareSDK.getPlatform(context, SinaWeibo.NAME);

        // With no user, every flag stays false, so all three rows show as unbound.
        if (user != null) {
            // Several passports from the same provider just set the same flag again. Providers
            // matching none of the four values are ignored.
            for (int i = 0; i < user.passports.size(); i++) {
                YGPassport passport = user.passports.get(i);
                if (passport.provider.equals(PlatformTypeEnum.Wechat.getValue())) {
                    bound[0] = true;
                } else if (passport.provider.equals(PlatformTypeEnum.QQ.getValue())) {
                    bound[1] = true;
                } else if (passport.provider.equals(PlatformTypeEnum.Weibo.getValue())) {
                    bound[2] = true;
                } else if (passport.provider.equals(PlatformTypeEnum.Local.getValue())) {
                    bound[3] = true;
                }
            }
        }

        // Each row is styled once from its flag here. Afterwards only the set* methods change it.
        if (bound[0]) {
            setWechatBound();
        } else {
            setWechatUnbound();
        }

        if (bound[1]) {
            setQqBound();
        } else {
            setQqUnbound();
        }

        if (bound[2]) {
            setWeiboBound();
        } else {
            setWeiboUnbound();
        }
    }

    private void initViews() {

        wechatLayout = (LinearLayout) findViewById(R.id.wechatLayout);
        wechatIcon = (ImageView) findViewById(R.id.wechatIcon);
        wechatText = (TextView) findViewById(R.id.wechatText);
        qqLayout = (LinearLayout) findViewById(R.id.qqLayout);
        qqIcon = (ImageView) findViewById(R.id.qqIcon);
        qqText = (TextView) findViewById(R.id.qqText);
        weiboLayout = (LinearLayout) findViewById(R.id.weiboLayout);
        weiboIcon = (ImageView) findViewById(R.id.weiboIcon);
        weiboText = (TextView) findViewById(R.id.weiboText);

        wechatLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);

    }


    protected void initTitle() {
        navigationBar.showLeftArrow();
        navigationBar.setTitle(context.getResources().getString(R.string.bind_other_account_label));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wechatLayout:
                if (bound[0]) {
                    // The last remaining passport is never offered for removal, and with one
                    // passport the tap does nothing. The count includes the local passport, so
                    // WeChat plus local is 2 and shows the dialog.
                    if (hasMultiplePassports()) {
                        AlertDialogHelper.showConfirmDialog(context, context.getResources().getString(R.string.dialog_title), context.getResources().getString(R.string.unbind_message), false,
                                new UnbindConfirmListener(this, wechatPlatform, PlatformTypeEnum.Wechat));
                    }
                } else {
                    // Only WeChat checks first that its client is installed. isWechatInstalled
                    // shows a toast and returns false when it is not.
                    if (isWechatInstalled()) {
                        wechatPlatform.SSOSetting(false);
                        wechatPlatform.setPlatformActionListener(new AuthorizeListener(this, PlatformTypeEnum.Wechat));

                        // authorize starts the platform flow. Its outcome goes to the
                        // AuthorizeListener set just above, tagged with the platform type.
                        wechatPlatform.authorize();
                    }
                }

                break;
            case R.id.qqLayout:
                if (bound[1]) {
                    if (hasMultiplePassports()) {
                        AlertDialogHelper.showConfirmDialog(context, context.getResources().getString(R.string.dialog_title), context.getResources().getString(R.string.unbind_message), false,
                                new UnbindConfirmListener(this, qqPlatform, PlatformTypeEnum.QQ));
                    }
                } else {
                    qqPlatform.SSOSetting(false);
                    qqPlatform.setPlatformActionListener(new AuthorizeListener(this, PlatformTypeEnum.QQ));

                    qqPlatform.authorize();
                }

                break;
            case R.id.weiboLayout:
                if (bound[2]) {
                    if (hasMultiplePassports()) {
                        AlertDialogHelper.showConfirmDialog(context, context.getResources().getString(R.string.dialog_title), context.getResources().getString(R.string.unbind_message), false,
                                new UnbindConfirmListener(this, weiboPlatform, PlatformTypeEnum.Weibo));
                    }
                } else {
                    weiboPlatform.SSOSetting(false);
                    weiboPlatform.setPlatformActionListener(new AuthorizeListener(this, PlatformTypeEnum.Weibo));

                    weiboPlatform.authorize();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with ShareSDK.initSDK in initSdkAndBindState, and runs before the base class
        // teardown.
        ShareSDK.stopSDK(context);
        super.onDestroy();
    }


    /**
     * The bound style uses the "on" icon, the bound label and brown text, and the unbound variants
     * restore the default icon and colour. These methods are package-private and final, so other
     * classes in this package can restyle a row after a bind or unbind.
     */
    final void setWechatBound() {
        wechatIcon.setImageResource(R.drawable.icon_bind_wechat_on);
        wechatText.setText(context.getResources().getString(R.string.bound_label));
        wechatText.setTextColor(context.getResources().getColor(R.color.brown));
    }

    final void setWechatUnbound() {
        wechatIcon.setImageResource(R.drawable.icon_bind_wechat);
        wechatText.setText(context.getResources().getString(R.string.unbound_label));
        wechatText.setTextColor(context.getResources().getColor(R.color.text_defult));
    }

    final void setQqBound() {
        qqIcon.setImageResource(R.drawable.icon_bind_qq_on);
        qqText.setText(context.getResources().getString(R.string.bound_label));
        qqText.setTextColor(context.getResources().getColor(R.color.brown));
    }

    final void setQqUnbound() {
        qqIcon.setImageResource(R.drawable.icon_bind_qq);
        qqText.setText(context.getResources().getString(R.string.unbound_label));
        qqText.setTextColor(context.getResources().getColor(R.color.text_defult));
    }

    final void setWeiboBound() {
        weiboIcon.setImageResource(R.drawable.icon_bind_weibo_on);
        weiboText.setText(context.getResources().getString(R.string.bound_label));
        weiboText.setTextColor(context.getResources().getColor(R.color.brown));
    }

    final void setWeiboUnbound() {
        weiboIcon.setImageResource(R.drawable.icon_bind_weibo);
        weiboText.setText(context.getResources().getString(R.string.unbound_label));
        weiboText.setTextColor(context.getResources().getColor(R.color.text_defult));
    }

    /**
     * 绑定第三方平台账号
     *
     * @param platform         要绑定的平台
     * @param passportProvider 平台枚举
     */
    private void bindPlatform(Platform platform, PlatformTypeEnum passportProvider) {
        RequestParams requestParams = new RequestParams();
        // After authorize, the platform's PlatformDb holds the account's user id, token and
        // expiry.
        PlatformDb db = platform.getDb();
        Map<String, Object> params = new HashMap<>();
        params.put("provider", passportProvider.getValue());
        params.put("identifier", db.getUserId());

        Map<String, String> tokens = new HashMap<>();
        tokens.put("accessToken", db.getToken());
        // The expiry string is read as epoch milliseconds and formatted in the device time zone.
        // For example, "0" becomes 1970-01-01 00:00:00 in UTC.
        tokens.put("expires", DateUtils.format(new Date(Long.valueOf(db.getExpiresTime())), "yyyy-MM-dd HH:mm:ss"));
        params.put("tokens", tokens);
        // The provider, identifier and token map go in the third argument, while requestParams
        // stays empty.
        new ApiRequest("/auth/local/connect", requestParams, params, new BindCallback(this, passportProvider));
    }

    final void unbindPlatform(Platform platform, PlatformTypeEnum passportProvider) {
        // The local ShareSDK authorization is removed before the server request, so it is gone
        // whatever the request's outcome.
        platform.removeAccount();
        RequestParams params = new RequestParams();
        params.put("provider", passportProvider.getValue());
        new ApiRequest("/auth/local/disconnect", params, new UnbindCallback(this, passportProvider));
    }

    public boolean hasMultiplePassports() {
        // Counts every passport, including the local one.
        return user.passports.size() > 1;
    }

    /**
     * 判断 用户是否安装微信客户端
     */
    private boolean isWechatInstalled() {
        // Scans all installed packages for the WeChat package name. A null list counts as not
        // installed and falls through to the toast.
        PackageManager manager = context.getPackageManager();

        List<PackageInfo> pkgList = manager.getInstalledPackages(0);
        if (null != pkgList) {
            for (PackageInfo pkg : pkgList) {
                if (pkg.packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        ToastUtils.showText(context, context.getString(R.string.wechat_client_inavailable));
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("BindOtherAccountActivity");
        StatService.onPageStart(this, context.getResources().getString(R.string.bind_other_account_label));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("BindOtherAccountActivity");
        StatService.onPageEnd(this, context.getResources().getString(R.string.bind_other_account_label));
    }
}
