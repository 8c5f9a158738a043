/*
 * Hosts HospitalCommodityListFragment, built from the "commodityHospital" string extra, inside
 * fl_hospital_commodity. When the extra is missing or empty no fragment is added and the container
 * stays empty.
 */
package cn.valmevex.mydoctor.activity.hospital;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.fragment.HospitalCommodityListFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;

import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * 用途:医院商品列表页面展示
 */
public class HospitalCommodityListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.a_hospital_commodity;
    }

    @Override
    protected void initViews() {
        navigationBar.setTitle(getString(R.string.hospital_detail_commodity));
        navigationBar.hideRightLayout();
    }

    @Override
    protected void initData() {

        loadCommodityFragment();
    }

    @Override
    protected void initListeners() {

    }

    private void loadCommodityFragment() {
        String commodityString = getIntent().getStringExtra("commodityHospital");
        if (!StringUtils2.isNullOrEmpty(commodityString)) {

            HospitalCommodityListFragment commodityFragment = HospitalCommodityListFragment.newInstance(commodityString);
            // commitAllowingStateLoss lets the transaction go through even if the activity state
            // has already been saved, at the cost of it being lost on restore.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_hospital_commodity, commodityFragment).commitAllowingStateLoss();
        }
    }
}
