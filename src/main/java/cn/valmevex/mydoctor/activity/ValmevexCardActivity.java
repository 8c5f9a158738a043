/*
 * Membership card screen that loads the user's card and a descriptive text from two API endpoints.
 * A loading indicator is shown in initData; initListeners then starts both requests only when a
 * user is logged in and the network is up, and otherwise just dismisses the indicator. Only the
 * card request's handlers dismiss it later, and they decide the name line, card number, background
 * and legacy section, falling back to placeholder text when no card comes back. Pressing back
 * first resumes a pending splash-ad jump.
 */
package cn.valmevex.mydoctor.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGCard;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.analytics.SplashManager;
import cn.valmevex.mydoctor.view.widget.LetterSpacingTextView;

import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.util.NetworkUtil;
import com.chinaway.framework.swordfish.network.http.HttpError;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：显示会员卡信息
 */
public class ValmevexCardActivity extends BaseActivity {

    /**
     * Placeholder values shown when the card request returns null or reports no data.
     */
    private final String defaultCardNumber = "8888 8888 8888 8888";
    private final String defaultNameText = "燕郊医生 2016/01";

    private LetterSpacingTextView cardNumText;
    //显示用户姓名和开卡时间
    private TextView userNameText;
    private TextView descText;
    private LinearLayout explainLayout;
    //卡背景布局
    private RelativeLayout cardLayout;
    //老用户显示的布局
    private LinearLayout seniorUserLayout;


    @Override
    protected int getLayoutId() {
        return R.layout.a_valmevex_card;
    }

    @Override
    protected void initViews() {
        navigationBar.setTitle(context.getResources().getString(
                R.string.nav_title_valmevex_card));
        navigationBar.showLeftArrow();
    }

    @Override
    protected void initData() {
        descText = (TextView) findViewById(R.id.desc_tv);
        explainLayout = (LinearLayout) findViewById(R.id.yugou_explain_ll);
        userNameText = (TextView) findViewById(R.id.user_name_tv);
        cardNumText = (LetterSpacingTextView) findViewById(R.id.card_num_tv);
        cardLayout = (RelativeLayout) findViewById(R.id.card_layout);
        seniorUserLayout = (LinearLayout) findViewById(R.id.senior_user_ll);

        // Every path after this must call dismissLoading: the no-user and no-network branches do
        // it directly, and the card request's handlers do it once it completes.
        showCancelableLoading(true);
    }

    @Override
    protected void initListeners() {
        if (ValmevexApplication.getInstance().getCurrentUser() != null) {
            if (NetworkUtil.isNetworkAvailable(context)) {
                loadCardInfo();
                loadCardStaticText();
            } else {
                ToastUtils.showNetFailToast(context);
                dismissLoading();
            }
        } else {
            dismissLoading();
        }
    }

    /**
     * 远程加载卡片信息
     */
    private void loadCardInfo() {
        // The request is sent with an empty parameter set.
        RequestParams params = new RequestParams();
        new ApiRequest("/card", params, new HttpResponseHandler<YGCard>() {

            @Override
            public void handleData(YGCard data) {
                dismissLoading();
                if (data != null) {
                    cardLayout.setVisibility(View.VISIBLE);
                    // With both a name and a creation date the line reads name, space, month as
                    // "yyyy/MM", so a card created in January 2016 shows "<fullName> 2016/01".
                    // Otherwise only fullName is set, which may be empty.
                    if (!StringUtils2.isNullOrEmpty(data.fullName) && data.createdAt != null) {
                        String createdMonth = DateUtils.formatDateWithPattern(data.createdAt, "yyyy/MM");
                        String showNameText = data.fullName + " " + createdMonth;
                        userNameText.setText(showNameText);
                    } else {
                        userNameText.setText(data.fullName);
                    }

                    //判断卡号是否为空
                    if (data.displayNumber != null && !"null".equals(data.displayNumber)) {
                        cardNumText.setText(data.getDisplayNumber());
                    }
                    //判断是否是老用户
                    if (data.legacy) {
                        //老用户
                        seniorUserLayout.setVisibility(View.VISIBLE);
                        cardLayout.setBackgroundResource(R.drawable.valmevex_card_back_vip);
                    } else {
                        seniorUserLayout.setVisibility(View.GONE);
                        cardLayout.setBackgroundResource(R.drawable.valmevex_card_back);
                    }
                } else {
                    cardNumText.setText(defaultCardNumber);
                    userNameText.setText(defaultNameText);
                }
            }

            // Overridden so a no-data reply shows the placeholders and clears the loading
            // indicator.
            @Override
            public void showNoDataToast() {
                dismissLoading();
                cardNumText.setText(defaultCardNumber);
                userNameText.setText(defaultNameText);
            }

            @Override
            public void onErrorResponse(HttpError error) {
                // Loading is dismissed before the base handler processes the error.
                dismissLoading();
                super.onErrorResponse(error);
            }
        });
    }

    /**
     * 加载卡片静态文本
     */
    private void loadCardStaticText() {
        RequestParams params = new RequestParams();
        // The "name" parameter selects which static text the endpoint returns.
        params.put("name", "card");
        new ApiRequest("/static", params, new HttpResponseHandler<String>() {
            @Override
            public void handleData(String str) {
                try {
                    // The reply is parsed as JSON and its "data" string is shown; a parse failure
                    // is printed and leaves the description unchanged.
                    JSONObject jsonObject = new JSONObject(str);
                    descText.setText(jsonObject.getString("data"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ValmevexCardActivity");
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, context.getResources().getString(
                R.string.nav_title_valmevex_card));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ValmevexCardActivity");
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, context.getResources().getString(
                R.string.nav_title_valmevex_card));
    }

    @Override
    public void onBackPressed() {
        // If the splash flow has gone to an ad, its jump is resumed before the default back
        // behavior closes this screen.
        if (SplashManager.getInstance().isHasGoAds()){
            SplashManager.getInstance().resumeJump(context);
        }
        super.onBackPressed();
    }
}
