/*
 * Hosts a fragment that lists hospital insurance plans for one plan id, under a titled navigation
 * bar with a back arrow. The id comes from the static pendingId when that is set, and is then
 * cleared so it is used only once; otherwise it comes from the intent extra "id". If neither gives
 * a non-empty id, no fragment is added. Page start and end go to two analytics services in
 * onResume and onPause.
 */
package cn.valmevex.mydoctor.activity;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.fragment.HospitalInsurancePlanListFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;

public class HospitalInsurancePlanListActivity extends BaseActivity {

    HospitalInsurancePlanListFragment listFragment;

    /**
     * Static, so it is shared by every instance until initListeners takes it; a value set here
     * wins over the intent extra.
     */
    public static String pendingId;
    public String planId;

    @Override
    protected int getLayoutId() {
        return R.layout.a_hospital_insurance_plan_list;
    }

    @Override
    protected void initViews() {
        navigationBar.showLeftArrow();
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_hospital_insurance_plan));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        if (!StringUtils2.isNullOrEmpty(pendingId)) {
            planId = pendingId;
            pendingId = null;
        } else {
            planId = getIntent().getStringExtra("id");
        }
        initFragment();
    }


    private void initFragment() {
        if (!StringUtils2.isNullOrEmpty(planId)) {
            listFragment = HospitalInsurancePlanListFragment.newInstance(planId);
            // commitAllowingStateLoss lets the replace go through even after the activity state
            // has been saved, at the cost that the transaction may be lost on restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.ll_hospital_insurance_plan, listFragment, "LIST").commitAllowingStateLoss();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("HospitalInsurancePlanListActivity");
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_hospital_insurance_plan));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("HospitalInsurancePlanListActivity");
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_hospital_insurance_plan));
    }
}
