/*
 * Shows a coupon list screen whose content comes entirely from its layout; the code only sets a
 * back arrow and a title and reports page views to two analytics services.
 */
package cn.valmevex.mydoctor.activity;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

public class CouponActivity extends BaseActivity {


    @Override
    protected int getLayoutId() {
        return R.layout.a_coupon_list;
    }

    @Override
    protected void initViews() {
        navigationBar.showLeftArrow();
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_coupon_list));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    /**
     * Each page start in onResume is paired with a page end in onPause, both using the same title
     * string as the page name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_coupon_list));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_coupon_list));
    }
}
