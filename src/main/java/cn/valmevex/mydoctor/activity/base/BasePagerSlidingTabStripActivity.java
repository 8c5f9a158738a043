/*
 * Hosts a tabbed pager whose tab strip sits in the navigation bar in place of the title. initViews
 * inflates the strip and hands it to the navigation bar. initData then finds the pager, lets the
 * subclass prepare its tabs, attaches an inner adapter that forwards every page query to the
 * subclass's abstract methods, wires the optional listeners and binds strip to pager, ending with
 * onPagerReady. initData relies on initViews having run first, because tabStrip is assigned only
 * there.
 */
package cn.valmevex.mydoctor.activity.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.view.widget.PagerSlidingTabStrip;

public abstract class BasePagerSlidingTabStripActivity extends BaseActivity {

    protected ViewPager viewPager;
    protected PagerSlidingTabStrip tabStrip;
    protected BasePagerSlidingTabStripAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.a_base_pager_sliding_tab_strip;
    }

    @Override
    protected void initViews() {

        // The title is hidden so the custom tab strip view set in initTabStrip takes its place in
        // the navigation bar.
        navigationBar.setTitleVisible(false);

        initTabStrip();

    }

    protected void initTabStrip() {
        // Inflated without a parent, so attributes on the inflated root are not applied as layout
        // params here.
        View tabStripView = View.inflate(context, R.layout.base_pager_sliding_tab_strip_inflate, null);
        tabStrip = (PagerSlidingTabStrip) tabStripView.findViewById(R.id.psts_tabs);
        tabStrip.setShouldExpand(true);
        navigationBar.setCustomTitleView(tabStripView);
    }

    @Override
    protected void initData() {

        // ViewPager
        viewPager = (ViewPager) findViewById(R.id.vp_data);

        // 页面间隙
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        // 4 dp is converted to pixels for the current screen density, e.g. 8 px at density 2.0.
        viewPager.setPageMargin(pageMargin);

        // 准备标签
        prepareTabs();

        // 内容
        adapter = new BasePagerSlidingTabStripAdapter(getSupportFragmentManager());
        // prepareTabs runs before this adapter is attached, so whatever it sets up is in place
        // when the pager starts asking for the count, titles and fragments.
        viewPager.setAdapter(adapter);

        // setOnTabClickListener
        PagerSlidingTabStrip.OnTabClickListener onTabClickListener = getOnTabClickListener();
        // Both listener hooks return null by default, in which case nothing is installed on the
        // strip.
        if (onTabClickListener != null) {
            tabStrip.setOnTabClickListener(onTabClickListener);
        }

        // setOnPageChangeListener
        ViewPager.OnPageChangeListener onPageChangeListener = getOnPageChangeListener();
        if (onPageChangeListener != null) {
            tabStrip.setOnPageChangeListener(onPageChangeListener);
        }

        // setViewPager
        tabStrip.setViewPager(viewPager);

        // Pager, adapter and strip are all connected by this point, so subclasses can select a
        // page or touch the strip from onPagerReady.
        onPagerReady();
    }

    protected PagerSlidingTabStrip.OnTabClickListener getOnTabClickListener() {
        return null;
    }
    
    protected ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return null;
    }

    @Override
    protected void initListeners() {
    }

    protected void onPagerReady() {
    }

    /**
     * Sets the listener on the pager itself rather than on the strip, unlike
     * getOnPageChangeListener; viewPager is null until initData has run.
     */
    public void setPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    protected abstract void prepareTabs();

    protected abstract Fragment createFragment(int position);

    protected abstract int getPageCount();

    protected abstract CharSequence getPageTitle2(int position);

    protected abstract View getPageView(int position);

    protected abstract int getPageNormalBackground(int position);

    protected abstract int getPageSelectedBackground(int position);

    /**
     * Holds no page data of its own: each FragmentPagerAdapter and TabViewProvider call is
     * delegated to the enclosing activity's abstract method for the same position.
     */
    public class BasePagerSlidingTabStripAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.TabViewProvider {

        final BasePagerSlidingTabStripActivity activity;

        public BasePagerSlidingTabStripAdapter(FragmentManager fm) {
            super(fm);
            activity = BasePagerSlidingTabStripActivity.this;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager has no fragment for
            // the position yet, so createFragment should build a new instance each time.
            return activity.createFragment(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return activity.getPageTitle2(position);
        }

        @Override
        public int getCount() {
            return activity.getPageCount();
        }

        @Override
        public View getPageView(int position) {
            return activity.getPageView(position);
        }

        @Override
        public int getPageNormalBackground(int position) {
            return activity.getPageNormalBackground(position);
        }

        @Override
        public int getPageSelectedBackground(int position) {
            return activity.getPageSelectedBackground(position);
        }

    }
}
