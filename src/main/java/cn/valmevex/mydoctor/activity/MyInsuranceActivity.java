/*
 * Hosts the user's insurance list fragment and a top-right add button. Tapping the button logs an
 * event and opens AddInsuranceActivity with request code 1. A RESULT_OK for that code makes the
 * kept fragment reload. Resume and pause report page start and end under the page title to the
 * Umeng and Baidu analytics SDKs.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.fragment.MyInsurancesFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 我的投保Activity
 */
public class MyInsuranceActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Kept so onActivityResult can ask the list to reload; stays null until addInsurancesFragment
     * has run.
     */
    private MyInsurancesFragment insurancesFragment;

    /**
     * Reused for every event and cleared before each put, so only the current key is sent.
     */
    private HashMap<String, String> eventParams = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.a_my_insurance;
    }

    /**
     * 添加我的投保列表
     */
    private void addInsurancesFragment() {
        // The fragment manager restores fragments after the activity is recreated, so an existing
        // "INSURE" fragment is reused rather than a duplicate being added.
        insurancesFragment = (MyInsurancesFragment) getSupportFragmentManager().findFragmentByTag("INSURE");
        if (insurancesFragment != null) {
            return;
        }
        insurancesFragment = MyInsurancesFragment.newInstance();

        // commitAllowingStateLoss lets the add go through even after state was saved, at the cost
        // of losing it if the activity is then restored.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_ll, insurancesFragment, "INSURE")
                .commitAllowingStateLoss();


    }

    @Override
    protected void initViews() {

        addInsurancesFragment();

        navigationBar.setTitle(getString(R.string.nav_title_insurance));
        navigationBar.showShareButton();     /* 显示右侧按钮 */
        navigationBar.setRightIcon(R.drawable.add_medical);
        // Clicks come back to onClick, which reacts only when the view id is R.id.right_ll.
        navigationBar.setShareClickListener(this);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The same title string is passed here and in onPause so Baidu can pair page start with
        // page end.
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_insurance));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_insurance));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.right_ll:      /* 添加投保 */
                eventParams.clear();
                eventParams.put("Add_Insure", "Add_Insure");
                MobclickAgent.onEvent(context, "Insure_Mine", eventParams);
                // Request code 1 is the one onActivityResult checks to trigger a refresh.
                startActivityForResult(new Intent(context, AddInsuranceActivity.class), 1);
                StatService.onEvent(context, "Insure_Mine", "添加保险");
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed adds leave the list untouched.
        if (resultCode == RESULT_OK) {    // 如果成功
            switch (requestCode) {
                case 1:
                    if (insurancesFragment != null) {
                        insurancesFragment.refreshData();
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
