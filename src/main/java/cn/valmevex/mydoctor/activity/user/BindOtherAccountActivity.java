/*
 * Lets a logged-in user link or unlink WeChat, QQ and Sina Weibo accounts on their profile. The
 * user arrives in the intent as JSON and fills a four-slot bind-state array (WeChat, QQ, Weibo,
 * local), which sets each row's icon and text. Tapping an unbound row starts ShareSDK
 * authorization, and its completion posts the platform's user id and token to the connect
 * endpoint. Tapping a bound row asks for confirmation and then calls the disconnect endpoint. A
 * server success updates both the state slot and its row, and no unbind is offered unless at least
 * two methods are bound.
 */
package cn.valmevex.mydoctor.activity.user;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.PlatformTypeEnum;
import cn.valmevex.mydoctor.model.YGPassport;
import cn.valmevex.mydoctor.model.YGUser;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.UserLoginUtils;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three rows follow one pattern: a clickable layout plus an icon and a label that the
 * show*Bound/Unbound methods restyle. Slot 0 is WeChat, 1 is QQ and 2 is Weibo in every place that
 * touches the bind states.
 */
public class BindOtherAccountActivity extends BaseActivity implements android.view.View.OnClickListener {



    /**
     * Set in initData and used by the show* methods, so those methods must not run before
     * initData.
     */
    private LinearLayout weChatBindLayout;
    private ImageView weChatIcon;
    private TextView weChatText;


    private LinearLayout qqBindLayout;
    private ImageView qqIcon;
    private TextView qqText;


    private LinearLayout weiboBindLayout;
    private ImageView weiboIcon;
    private TextView weiboText;
    //绑定状态
    private boolean[] bindStates = new boolean[4];
    /**
     * Fetched once in initListeners and reused for every authorize or removeAccount call on this
     * screen.
     */
    private Platform weChatPlatform;
    private Platform qqPlatform;
    private Platform weiboPlatform;
    /**
     * Stays null if the intent JSON fails to parse; initListeners then shows every row as unbound.
     */
    private YGUser user;

    @Override
    protected int getLayoutId() {
        return R.layout.a_bind_other_account;
    }


    /**
     * Reads the "userJsonStr" extra; a JSONException is only printed, so callers must allow for a
     * null user.
     */
    protected void loadUser() {
        Intent intent = getIntent();
        try {
            user = (YGUser) JsonEntityMapper.jsonToEntityByType(new JSONObject(intent.getStringExtra("userJsonStr")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    @Override
    protected void initListeners() {

        // Platforms must be fetched before any row can be clicked, because onClick uses these
        // fields directly.
        weChatPlatform =  ShareSDK.getPlatform (Wechat.NAME);
        qqPlatform =  ShareSDK.getPlatform (QQ.NAME);
        weiboPlatform =  ShareSDK.getPlatform (SinaWeibo.NAME);

        // Each passport sets the slot for its provider, so duplicates simply set the same slot
        // again. Providers that match no case are ignored. The local slot is counted by canUnbind
        // but has no row.
        if (user != null) {
            for (int i = 0; i < user.passports.size(); i++) {
                YGPassport p = user.passports.get(i);
                if (p.provider.equals(PlatformTypeEnum.Wechat.getValue())) {
                    bindStates[0] = true;
                } else if (p.provider.equals(PlatformTypeEnum.QQ.getValue())) {
                    bindStates[1] = true;
                } else if (p.provider.equals(PlatformTypeEnum.Weibo.getValue())) {
                    bindStates[2] = true;
                } else if (p.provider.equals(PlatformTypeEnum.Local.getValue())) {
                    bindStates[3] = true;
                }
            }
        }

        // Uses the icons and labels found in initData, so this needs both loadUser and initData to
        // have run first.
        if (bindStates[0]) {
            showWeChatBound();
        } else {
            showWeChatUnbound();
        }

        if (bindStates[1]) {
            showQqBound();
        } else {
            showQqUnbound();
        }

        if (bindStates[2]) {
            showWeiboBound();
        } else {
            showWeiboUnbound();
        }

    }

    @Override
    protected void initData() {
        // Binds the view fields and makes this activity the click handler for all three rows.
        weChatBindLayout = (LinearLayout)findViewById(R.id.ll_bind_we_chat);
        weChatIcon = (ImageView)findViewById(R.id.iv_we_chat);
        weChatText = (TextView)findViewById(R.id.tv_we_chat);



        qqBindLayout = (LinearLayout)findViewById(R.id.ll_bind_qq);
        qqIcon = (ImageView)findViewById(R.id.iv_qq);
        qqText = (TextView)findViewById(R.id.tv_qq);


        weiboBindLayout = (LinearLayout)findViewById(R.id.ll_bind_sina_weibo);
        weiboIcon = (ImageView)findViewById(R.id.iv_sina_weibo);
        weiboText = (TextView)findViewById(R.id.tv_sina_weibo);

        weChatBindLayout.setOnClickListener(this);
        qqBindLayout.setOnClickListener(this);
        weiboBindLayout.setOnClickListener(this);

    }

    @Override
    protected void initViews() {
        // Loads the user here so that the passport list is ready when initListeners reads it.
        loadUser();
        navigationBar.showLeftArrow();
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_bind_other_account));

    }

    @Override
    public void onClick(View view) {
        // Each row has two paths. If it is bound, a confirm dialog opens only when canUnbind
        // allows it; otherwise the tap does nothing. If it is unbound, the platform's
        // authorization starts.
        switch (view.getId()) {
            case R.id.ll_bind_we_chat:
                if (bindStates[0]) {
                    // When canUnbind is false the tap is silently dropped: no dialog and no toast.
                    if (canUnbind()) {
                        DialogHelper.showCommonDialog(context, context.getResources().getString(R.string.user_unbind_title),
                        context.getResources().getString(R.string.user_unbind_info), false,
                        new UnbindConfirmListener(weChatPlatform, PlatformTypeEnum.Wechat));
                    }
                    return;
                }
                // Only WeChat checks for its app first. isWeChatInstalled shows its own toast when
                // the app is missing, so nothing more is needed here.
                if (isWeChatInstalled()){
                    weChatPlatform.SSOSetting(false);
                    // The listener is attached before authorize so that the result reaches an
                    // AuthActionListener carrying this row's platform type.
                    weChatPlatform.setPlatformActionListener(new AuthActionListener(PlatformTypeEnum.Wechat));
                    weChatPlatform.authorize();
                }


                return;
            case R.id.ll_bind_qq:
                if (bindStates[1]) {
                    if (canUnbind()) {
                        DialogHelper.showCommonDialog(context, context.getResources().getString(R.string.user_unbind_title),
                        context.getResources().getString(R.string.user_unbind_info), false,
                        new UnbindConfirmListener(qqPlatform, PlatformTypeEnum.QQ));
                    }
                    return;
                }
                // QQ skips the install check and authorizes straight away with the same listener
                // setup as WeChat.
                qqPlatform.SSOSetting(false);
                qqPlatform.setPlatformActionListener(new AuthActionListener(PlatformTypeEnum.QQ));
                qqPlatform.authorize();

                return;

            case R.id.ll_bind_sina_weibo:
                if (bindStates[2]) {
                    if (canUnbind()) {
                        DialogHelper.showCommonDialog(context, context.getResources().getString(R.string.user_unbind_title),
                        context.getResources().getString(R.string.user_unbind_info), false,
                        new UnbindConfirmListener(weiboPlatform, PlatformTypeEnum.Weibo));
                    }
                    return;
                }
                // Weibo follows the same path as QQ.
                weiboPlatform.SSOSetting(false);
                weiboPlatform.setPlatformActionListener(new AuthActionListener(PlatformTypeEnum.Weibo));
                weiboPlatform.authorize();

                return;


            default:


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Bound rows use the bind drawable, the "binded" string and the top_backgroud colour. Unbound
     * rows use the default drawable, the "bind" string and the user_info_value colour.
     */
    private void showWeChatBound() {
        weChatIcon.setImageResource(R.drawable.bind_3rd_we_chat_bind);
        weChatText.setText(context.getResources().getString(R.string.bind_other_account_binded));
        weChatText.setTextColor(context.getResources().getColor(R.color.top_backgroud));
    }

    private void showWeChatUnbound() {
        weChatIcon.setImageResource(R.drawable.bind_3rd_we_chat_default);
        weChatText.setText(context.getResources().getString(R.string.bind_other_account_bind));
        weChatText.setTextColor(context.getResources().getColor(R.color.user_info_value));
    }

    private void showQqBound() {
        qqIcon.setImageResource(R.drawable.bind_3rd_qq_bind);
        qqText.setText(context.getResources().getString(R.string.bind_other_account_binded));
        qqText.setTextColor(context.getResources().getColor(R.color.top_backgroud));
    }

    private void showQqUnbound() {
        qqIcon.setImageResource(R.drawable.bind_3rd_qq_default);
        qqText.setText(context.getResources().getString(R.string.bind_other_account_bind));
        qqText.setTextColor(context.getResources().getColor(R.color.user_info_value));
    }

    private void showWeiboBound() {
        weiboIcon.setImageResource(R.drawable.bind_3rd_sina_bind);
        weiboText.setText(context.getResources().getString(R.string.bind_other_account_binded));
        weiboText.setTextColor(context.getResources().getColor(R.color.top_backgroud));
    }

    private void showWeiboUnbound() {
        weiboIcon.setImageResource(R.drawable.bind_3rd_sina_default);
        weiboText.setText(context.getResources().getString(R.string.bind_other_account_bind));
        weiboText.setTextColor(context.getResources().getColor(R.color.user_info_value));
    }


    /**
     * Called from AuthActionListener.onComplete once authorization succeeds. It reads the identity
     * from the platform's PlatformDb and sends provider, identifier, tokens and unionid to
     * "/auth/local/connect".
     */
    private void bindPlatform(Platform platform, final PlatformTypeEnum platformType) {
        RequestParams requestParams = new RequestParams();
        PlatformDb db=platform.getDb();
        String unionId = "";
        // The union id is extracted only for the platform named "Wechat"; every other provider
        // sends an empty string.
        if ("Wechat".equals(platform.getName())) {
            unionId = UserLoginUtils.extractUnionId(db.exportData());
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("provider", platformType.getValue());
        params.put("identifier", db.getUserId());
        Map<String, Object> tokens = new HashMap<String, Object>();
        tokens.put("accessToken", db.getToken());
        // getExpiresTime is treated as epoch milliseconds and formatted as "yyyy-MM-dd HH:mm:ss".
        // For example, 0 ms becomes "1970-01-01 00:00:00" in UTC, shifted to the device's time
        // zone.
        tokens.put("expires", DateUtils.formatDateWithPattern(new Date(Long.valueOf(db.getExpiresTime())), "yyyy-MM-dd HH:mm:ss"));
        params.put("tokens", tokens);
        params.put("unionid", unionId);
        // The body fields go in the separate params map; requestParams stays empty here.
        new ApiRequest3(
                "/auth/local/connect", requestParams, params,
                new HttpResponseHandler<Object>() {
                    @Override
                    public void onResponse(Object o) {
                        // The raw response is routed into handleData, so both callbacks show the
                        // success toast and update the row.
                        handleData(o);
                    }

                    @Override
                    public void handleData(Object data) {
                        ToastUtils.showSuccessToast(context, context.getResources().getString(R.string.user_bind_success));
                        // Matches getValue() against the literal strings "wechat", "qq" and
                        // "weibo". A value matching none of them still shows the toast but leaves
                        // the states and rows unchanged.
                        if ("wechat".equals(platformType.getValue())) {
                            bindStates[0] = true;
                            showWeChatBound();
                        } else if ("qq".equals(platformType.getValue())) {
                            bindStates[1] = true;
                            showQqBound();
                        } else if ("weibo".equals(platformType.getValue())) {
                            bindStates[2] = true;
                            showWeiboBound();
                        }
                    }
                });
    }

    /**
     * Runs after the user confirms in the dialog. The local ShareSDK authorization is removed
     * first, then the server is asked to disconnect.
     */
    private void unbindPlatform(Platform platform, final PlatformTypeEnum platformType) {
        // The removal happens before the request and does not depend on its outcome, so a failed
        // request leaves the SDK unauthorized while the row still shows bound.
        platform.removeAccount(true);
        RequestParams requestParams = new RequestParams();
        // Unlike bind, the provider travels in RequestParams and no body map is passed.
        requestParams.put("provider", platformType.getValue());
        new ApiRequest3(
                "/auth/local/disconnect", requestParams,
                new HttpResponseHandler<Object>() {
                    @Override
                    public void handleData(Object data) {
                        ToastUtils.showSuccessToast(context, context.getResources().getString(R.string.user_unbind_success));
                        // Mirrors the bind handler: it clears the matching slot and restyles its
                        // row, with the same literal provider strings.
                        if ("wechat".equals(platformType.getValue())) {
                            bindStates[0] = false;
                            showWeChatUnbound();
                        } else if ("qq".equals(platformType.getValue())) {
                            bindStates[1] = false;
                            showQqUnbound();
                        } else if ("weibo".equals(platformType.getValue())) {
                            bindStates[2] = false;
                            showWeiboUnbound();
                        }
                    }
                });
    }

    /**
     * At least one passport must remain, so an account with a single login method cannot be
     * unbound. This is only called when a bind state is true. The count comes from the current
     * bind states, which later binds and unbinds keep up to date.
     */
    public boolean canUnbind() {
        // Counts every true slot, including the local-login slot 3, which has no row on this
        // screen.
        int count = 0;
        for (boolean bound : bindStates) {
            if (bound) {
                count++;
            }
        }
        // Needs two or more bound methods. For example, WeChat plus local gives 2, so unbinding is
        // allowed; WeChat alone gives 1, so it is refused.
        if (count > 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scans the full list of installed packages for the WeChat package name and stops at the first
     * match.
     */
    private boolean isWeChatInstalled() {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                if (packages.get(i).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        // Reached when the package is absent or the list is null; the toast tells the user why
        // nothing happened.
        ToastUtils.showText(context,context.getString(R.string.wechat_not_found));
        return false;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Umeng and Baidu page tracking start here and end in onPause with the same page names, so
        // each start has its matching end.
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("BindOtherAccountActivity");
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_bind_other_account));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The end calls must use exactly the names passed in onResume, or the analytics page
        // session will not close.
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("BindOtherAccountActivity");
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_bind_other_account));

    }

    /**
     * Holds the platform and type chosen at click time, so the dialog callback unbinds the row
     * that was tapped.
     */
    protected class UnbindConfirmListener implements DialogHelper.ActionListener {
        final BindOtherAccountActivity activity = BindOtherAccountActivity.this;
        private Platform platform;
        private PlatformTypeEnum platformType;

        public UnbindConfirmListener(Platform platform, PlatformTypeEnum platformType) {
            this.platform = platform;
            this.platformType = platformType;
        }

        @Override
        public void onAction(int which) {
            // Any other action value, such as a cancel, closes without contacting the server.
            switch (which) {
                // 1: the user confirmed unbinding
                case 1:
                    activity.unbindPlatform(this.platform, this.platformType);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * ShareSDK passes only the Platform object to its callbacks, so this listener carries the enum
     * value that bindPlatform sends to the server.
     */
    protected class AuthActionListener implements PlatformActionListener {
        final BindOtherAccountActivity activity = BindOtherAccountActivity.this;
        private PlatformTypeEnum platformType;

        public AuthActionListener(PlatformTypeEnum platformType) {
            this.platformType = platformType;
        }

        @Override
        public void onCancel(Platform platform, int action) {
            // Cancel and error only show a toast, posted through runOnUiThread; bind states and
            // rows are left as they were.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showText(activity.context, activity.getResources().getString(R.string.user_info_account_cancel));
                }
            });
        }

        @Override
        public void onError(Platform platform, int action,Throwable throwable) {
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showText(activity.context, activity.getResources().getString(R.string.user_info_account_error));
                }
            });
        }


        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            // Goes straight to the connect request with no UI thread posting; the row updates only
            // when the server responds.
            activity.bindPlatform(platform, platformType);
        }

    }
}
