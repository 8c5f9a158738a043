/*
 * Shows the order management screen: it titles the navigation bar with a back arrow and places an
 * OrderManagerListFragment in the container.
 */
package cn.valmevex.mydoctor.activity.order;

import android.os.Bundle;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.fragment.OrderManagerListFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;

public class OrderManagerActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.a_order_manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set up right after the base onCreate finishes; the order list only on a fresh start.
        initViews();
        // On recreation the fragment manager restores the list fragment itself, so adding it again
        // only on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            loadFragment();
        }
    }

    @Override
    protected void initViews() {
        navigationBar.setTitle(getString(R.string.nav_title_order_manager));
        navigationBar.showLeftArrow();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }



    /**
     *载入订单管理列表
     */
    private void loadFragment() {
        // replace with the "ORDER_MANAGER" tag swaps out anything already in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_fragment, new OrderManagerListFragment(), "ORDER_MANAGER").commit();
    }
}
