/*
 * Shows body-part pages in a ViewPager linked to a PagerSlidingTabStrip, plus an advertisement
 * carousel. onCreate builds the pager and tab strip first, then fills the carousel from
 * AdvertiseUtils. The carousel is hidden when no ads are returned and auto-scrolls only when there
 * are two or more. Page changes go to a BodyPartPageChangeListener, and Umeng and Baidu page
 * statistics are reported in onResume and onPause.
 */
package cn.valmevex.mydoctor.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.utils.AdvertiseUtils;
import cn.valmevex.mydoctor.view.widget.AdvertiseViewPager;
import cn.valmevex.mydoctor.view.widget.PagerSlidingTabStrip;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 人体部位页面
 */
public class BodyPartActivity extends BaseActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private BodyPartPagerAdapter pagerAdapter;
    private AdvertiseViewPager advertiseViewPager;
    private AdvertisePagerAdapter advertiseAdapter;

    HashMap<String, String> eventParams = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.body_part;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        initViews();
        initAdvertise();
    }

    private void initTitle() {
        navigationBar.showLeftArrow();
        navigationBar.setTitle(context.getResources().getString(R.string.other_label));
    }

    public void initViews() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabStrip);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.red));
        tabStrip.setShouldExpand(true);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // Converts 4 dp to pixels for the screen density. For example, at density 3.0 the margin
        // is 12 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        pagerAdapter = new BodyPartPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The strip is linked only after the pager has its adapter, because the strip builds its
        // tabs from that adapter.
        tabStrip.setViewPager(viewPager);
        // The listener is given to the strip rather than the pager, because the strip registers
        // itself on the pager and forwards page events.
        tabStrip.setOnPageChangeListener(new BodyPartPageChangeListener(this));
        // Looked up here because loadAdvertisements, called later from onCreate, uses it.
        advertiseViewPager = (AdvertiseViewPager) findViewById(R.id.advertiseViewPager);
    }

    private void initAdvertise() {
        loadAdvertisements();
    }

    private void loadAdvertisements() {
        // AdvertiseUtils supplies the list for the argument 3, and the result may be null or
        // empty.
        List<YGAdvertisement> data = AdvertiseUtils.getAdvertisements(3);
        if (data != null && data.size() > 0) {
            // The adapter is created once and reused, with setData replacing its contents on each
            // load.
            if (advertiseAdapter == null) {
                advertiseAdapter = new AdvertisePagerAdapter(context);
            }
            advertiseAdapter.setData(data);
            advertiseViewPager.setAdapter(advertiseAdapter);
            advertiseViewPager.setVisibility(View.VISIBLE);
            // A single ad stays still, and two or more start the automatic scrolling.
            if (data.size() > 1) {
                advertiseViewPager.startAutoScroll();
            }
        } else {
            // With a null or empty list, the carousel is set to GONE so it takes no space.
            advertiseViewPager.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("BodyPartActivity");
        StatService.onPageStart(this, context.getResources().getString(R.string.other_label));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("BodyPartActivity");
        StatService.onPageEnd(this, context.getResources().getString(R.string.other_label));
    }

}
