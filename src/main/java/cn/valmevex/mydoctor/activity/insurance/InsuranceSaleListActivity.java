/*
 * Shows a fixed layout under a titled navigation bar with a back arrow, and loads no data. On
 * back, a jump that SplashManager reports as pending is resumed before the screen closes.
 */
package cn.valmevex.mydoctor.activity.insurance;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.utils.analytics.SplashManager;

public class InsuranceSaleListActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.a_insurance_sale_list;
    }

    @Override
    protected void initNavigation() {
        navigationBar.applyDefaultStyle();
        navigationBar.showLeftArrow();
        navigationBar.setTitle(getString(R.string.nav_title_insurance_sale_list));
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onBackPressed() {
        // The resume happens first; the default back handling still runs afterwards and closes
        // this screen.
        if (SplashManager.getInstance().isHasGoAds()) {
            SplashManager.getInstance().resumeJump(context);
        }
        super.onBackPressed();
    }
}
