/*
 * A four-page onboarding pager shown full screen, with a row of dot indicators under it and two
 * ways out to the main screen. initData binds the views and builds the pager. The page-change
 * listener hides the skip label on the last page, fades in that page's "turn to home" label and
 * redraws the dots. Both exits open MainActivity, call setJumped(true) on the SplashManager
 * singleton and finish this activity. Page start and end are reported to two analytics services in
 * onResume and onPause.
 */
package cn.valmevex.mydoctor.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.utils.analytics.SplashManager;

import com.baidu.mobstat.StatService;
import com.nineoldandroids.animation.ObjectAnimator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private LinearLayout pointLayout;
    /**
     * Stays null until the adapter instantiates the last page, which is why onPageSelected checks
     * it before animating.
     */
    private TextView turnToHomeView;
    private GuidePagerAdapter adapter;
    private TextView skipView;

    @Override
    protected int getLayoutId() {
        return R.layout.a_guide;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        viewPager = (ViewPager) findViewById(R.id.id_viewPager);
        skipView = (TextView) findViewById(R.id.id_skip_tv);
        pointLayout = (LinearLayout) findViewById(R.id.point_view);
        initViewPager();
    }

    @Override
    protected void initListeners() {

    }

    private void initViewPager() {
        adapter = new GuidePagerAdapter();
        // Needs the adapter from the line above, because the dot count comes from
        // adapter.getCount(); this draws the first dot as selected before any swipe happens.
        updatePointViews(0);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // With four pages the last index is 3, so reaching page 3 hides skip and shows the
                // fade-in, and any other page brings skip back.
                if (i == adapter.getCount() - 1) {
                    skipView.setVisibility(View.GONE);
                    if (turnToHomeView != null) {
                        // Fades the label from fully transparent to opaque over 1000 ms each time
                        // the last page is selected; if that page has not been instantiated yet,
                        // no animation runs.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(turnToHomeView, "alpha", 0, 1);
                        animator.setDuration(1000);
                        animator.start();
                    }
                } else {
                    skipView.setVisibility(View.VISIBLE);
                }
                updatePointViews(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        skipView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_skip_tv:
                navigateTo(MainActivity.class);
                // Both exits make this same call before finishing, so whichever one the user takes
                // leaves the SplashManager in the same state.
                SplashManager.getInstance().setJumped(true);
                GuideActivity.this.finish();
                break;
            default:
                break;
        }
    }

    public class GuidePagerAdapter extends PagerAdapter implements View.OnClickListener {
        /**
         * Each page view is inflated once and reused: instantiateItem adds the stored instance and
         * destroyItem removes that same instance, so a view is never in the container twice.
         */
        private List<View> views = new ArrayList<View>();

        public GuidePagerAdapter() {
            // Pages 0 to 3 come from guide1, guide2, guide5 and guide6, in that order.
            View view1 = View.inflate(context, R.layout.guide1, null);
            View view2 = View.inflate(context, R.layout.guide2, null);
            View view3 = View.inflate(context, R.layout.guide5, null);
            View view4 = View.inflate(context, R.layout.guide6, null);
            views.add(view1);
            views.add(view2);
            views.add(view3);
            views.add(view4);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == getCount() - 1) {
                // Runs again whenever the last page is re-instantiated, but it finds the same
                // TextView in the reused view, so the field and listener stay consistent.
                turnToHomeView = (TextView) views.get(position).findViewById(R.id.tv_turn_to_home);
                turnToHomeView.setOnClickListener(this);
            }
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_turn_to_home:
                    navigateTo(MainActivity.class);
                    SplashManager.getInstance().setJumped(true);
                    GuideActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sized to the four pages the adapter inflates; adding a page to the adapter means enlarging
     * this array, since updatePointViews indexes it by page.
     */
    private ImageView[] pointViews = new ImageView[4];

    private void updatePointViews(int position) {
        // The dots are rebuilt from scratch on every call instead of swapping images on existing
        // views.
        pointLayout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView imageView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 0);
            // getDimension returns pixels as a float, and the cast truncates them; the 10-pixel
            // side margins are raw pixels, not dp.
            params.width = (int) context.getResources().getDimension(R.dimen.normal_width_6);
            params.height = (int) context.getResources().getDimension(R.dimen.normal_width_6);
            imageView.setLayoutParams(params);
            pointViews[i] = imageView;
            // For example, position 2 gives the third dot guide_select and the other three
            // guide_normal.
            if (i == position) {
                pointViews[i].setImageResource(R.drawable.guide_select);
            } else {
                pointViews[i].setImageResource(R.drawable.guide_normal);
            }
            pointLayout.addView(pointViews[i]);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("GuideActivity");
        StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_guide));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("GuideActivity");
        StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_guide));
    }
}
