/*
 * Explains how points work. The header shows the current user's score, or 0 when no user can be
 * loaded, and two introduction cards built from string resources are added to the content layout.
 * A tap on the shop area, when the shop switch is on, logs an event to both analytics services and
 * opens the store sign URL through the login check; otherwise a closed-switch toast appears. start
 * opens this screen, or login when no user is logged in, and asks for a result only when the
 * request code is positive.
 */
package cn.valmevex.mydoctor.activity.integral;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.web.DuiBarActivity;
import cn.valmevex.mydoctor.cell.IntegralIntroduceCell;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.model.YGIntegralIntroduce;
import cn.valmevex.mydoctor.utils.LoginChecker;
import cn.valmevex.mydoctor.utils.SwitchConfigUtils;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class IntegralIntroduceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * initData adds the cards to this container, so it must already have been assigned in
     * initViews.
     */
    private LinearLayout contentLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.a_integral_introduce;
    }

    @Override
    protected void initNavigation() {
        navigationBar.setTitle(getString(R.string.nav_title_integral_introduce));
        navigationBar.setBarBackground(R.color.nav_background_color);
        navigationBar.setLeftIcon(R.drawable.arrow_left_title_gray);
        navigationBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        navigationBar.setTitleColor(getResources().getColor(R.color.text_title));
    }

    @Override
    protected void initViews() {
        TextView totalIntegralView = (TextView) findViewById(R.id.tv_total_integral);
        LinearLayout shopLayout = (LinearLayout) findViewById(R.id.ll_integral_shop);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        shopLayout.setOnClickListener(this);

        // loadCurrentUser runs in the condition, so currentUser is read only when a user was
        // loaded; otherwise the text is "0".
        totalIntegralView.setText(loadCurrentUser() ? String.valueOf(currentUser.score) : String.valueOf(0));
    }

    @Override
    protected void initData() {
        // Both cards use the same c_integral_introduce layout and differ only in their texts and
        // in isToTask, which is false here and true for the second card.
        YGIntegralIntroduce integralIntroduce_1 = new YGIntegralIntroduce();
        integralIntroduce_1.title = getResources().getString(R.string.integral_introduce_first_title);
        integralIntroduce_1.desc = getResources().getString(R.string.integral_introduce_first_desc);
        integralIntroduce_1.isToTask = false;
        IntegralIntroduceCell firstIntroduceCell = new IntegralIntroduceCell(this);
        // Inflated with a null root, so the layout's own root layout attributes are dropped and
        // addView applies the LinearLayout defaults.
        View firstIntroduceView = LayoutInflater.from(context).inflate(R.layout.c_integral_introduce, null);
        firstIntroduceCell.bind(integralIntroduce_1, firstIntroduceView);
        contentLayout.addView(firstIntroduceView);

        YGIntegralIntroduce integralIntroduce_2 = new YGIntegralIntroduce();
        integralIntroduce_2.title = getResources().getString(R.string.integral_introduce_second_title);
        integralIntroduce_2.desc = getResources().getString(R.string.integral_introduce_second_desc);
        integralIntroduce_2.isToTask = true;
        IntegralIntroduceCell secondIntroduceCell = new IntegralIntroduceCell(this);
        View secondIntroduceView = LayoutInflater.from(context).inflate(R.layout.c_integral_introduce, null);
        secondIntroduceCell.bind(integralIntroduce_2, secondIntroduceView);
        contentLayout.addView(secondIntroduceView);
    }

    /**
     * Any arguments go to whichever screen is started. A requestCode of 0 or below starts without
     * a result: for example, -1 uses startActivity, while 5 uses startActivityForResult with 5.
     */
    public static void start(Activity activity, Bundle arguments, int requestCode) {
        Intent intent = new Intent();
        if (isUserLoggedIn()) {
            intent.setAction("cn.valmevex.mydoctor.intent.action.other.IntegralIntroduce");
        } else {
            intent.setAction("cn.valmevex.mydoctor.intent.action.user.Login");
            intent.putExtra("target_intent_action_key", "cn.valmevex.mydoctor.intent.action.other.IntegralIntroduce");
        }
        if (arguments != null) {
            intent.putExtras(arguments);
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Reused for each shop tap and cleared before it is filled, so each event carries only the
     * single Mine entry.
     */
    private Map<String, String> eventParams = new HashMap<String, String>();
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_integral_shop:
                // The switch name comes from a string resource; when the switch is off, nothing is
                // logged and only a toast is shown.
                if (SwitchConfigUtils.isSwitchOn(getResources().getString(R.string.my_integral_shop))) {
                    eventParams.clear();
                    eventParams.put("Mine", "积分商城");
                    MobclickAgent.onEvent(context, "Mine", eventParams);
                    // 百度
                    StatService.onEvent(context, "Mine", "积分商城");

                    // LoginChecker receives the store URL as mapped by ApiUrls.onStoredHost, with
                    // DuiBarActivity as the screen to open.
                    LoginChecker.checkLoginAndStart(context, ApiUrls.onStoredHost("https://app.example/integralstore/getSign"), false, DuiBarActivity.class);
                } else {
                    SwitchConfigUtils.showSwitchClosedToast(context);
                }
                break;
        }
    }
}
