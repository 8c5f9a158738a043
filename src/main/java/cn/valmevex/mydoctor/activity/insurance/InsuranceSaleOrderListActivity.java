/*
 * Shows a fixed order-list layout under a titled navigation bar with a back arrow; the view and
 * data hooks are empty, so nothing beyond the layout is displayed.
 */
package cn.valmevex.mydoctor.activity.insurance;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;

public class InsuranceSaleOrderListActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.a_insurance_sale_order_list;
    }

    @Override
    protected void initNavigation() {
        navigationBar.applyDefaultStyle();
        navigationBar.showLeftArrow();
        navigationBar.setTitle(getString(R.string.nav_title_insurance_sale_order_list));
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }
}
