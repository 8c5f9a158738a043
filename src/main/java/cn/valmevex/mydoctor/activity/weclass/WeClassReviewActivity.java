/*
 * Shows a tabbed pager with one page per category fetched from the /wkt/category endpoint, each
 * page being a WeClassReviewListFragment for that category's id. initListeners sends the request;
 * a non-empty result switches to the content layout and builds the pager, while an empty result or
 * an error shows the empty view, whose retry button sends the request again. The categories list
 * is shared state: the response replaces it, and the inner adapter reads titles, page count and
 * ids from it. The response handlers use views looked up in initData, so those must be set before
 * a response arrives.
 */
package cn.valmevex.mydoctor.activity.weclass;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.fragment.WeClassReviewListFragment;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGWktCategory;
import cn.valmevex.mydoctor.view.widget.PagerSlidingTabStrip;

import com.chinaway.framework.swordfish.network.http.HttpError;

import java.util.ArrayList;
import java.util.List;

public class WeClassReviewActivity extends BaseActivity {

    private LinearLayout contentLayout;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private Button retryButton;
    private View emptyView;
    private WeClassPagerAdapter adapter;

    /**
     * The inner adapter indexes this list by page position, so it must match what the pager
     * currently shows.
     */
    private List<YGWktCategory> categories = new ArrayList<YGWktCategory>();

    @Override
    protected int getLayoutId() {
        return R.layout.a_we_review;
    }

    @Override
    protected void initViews() {
        navigationBar.showLeftArrow();
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_we_class_review_list));
    }

    @Override
    protected void initData() {
        emptyView = findViewById(R.id.empty);
        retryButton = (Button) findViewById(R.id.btn_try_again);
        // Retrying reruns the whole category request rather than only rebuilding the pager.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initListeners();
            }
        });
        contentLayout = (LinearLayout) findViewById(R.id.ll_info);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pats_tabs);
        tabStrip.setIndicatorColor(getResources().getColor(R.color.tint_color));
        tabStrip.setShouldExpand(true);

        viewPager = (ViewPager) findViewById(R.id.pager);
        // Converts 4 dp to pixels for the current screen density, for example 8 px at density 2.0,
        // with the cast dropping any fraction.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
    }

    @Override
    protected void initListeners() {
        categories.clear(); //加载前先清空
        new ApiRequest("/wkt/category", new RequestParams(), new HttpResponseHandler<List<YGWktCategory>>() {
            @Override
            public void handleData(final List<YGWktCategory> response) {
                // A null or empty list is treated the same as a failed request, so the user gets
                // the empty view and its retry button.
                if(response != null && response.size() > 0) {
                    showContent();
                    categories = response;
                    // initPager attaches an adapter and binds the tab strip, which are view
                    // operations, so they are posted to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initPager();
                        }
                    });
                } else {
                    showEmpty();
                }
            }

            @Override
            public void onErrorResponse(HttpError http) {
                super.onErrorResponse(http);
                showEmpty();
            }
        });
    }

    /**
     * Each successful load creates a new adapter that reads the categories list as it stands at
     * that moment. The tab strip is then bound again so its tabs match the new pages.
     */
    private void initPager() {
        adapter = new WeClassPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
    }

    public void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
    }

    public void showContent() {
        emptyView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Maps page position to a category: getCount gives the number of tabs, getPageTitle supplies
     * the tab label from name, and getItem builds the page from id.
     */
    public class WeClassPagerAdapter extends FragmentPagerAdapter {

        final WeClassReviewActivity activity = WeClassReviewActivity.this;

        public WeClassPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return activity.categories.get(position).name;
        }

        @Override
        public int getCount() {
            return activity.categories.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position is already
            // held by the fragment manager, so a page is not rebuilt on every swipe.
            return WeClassReviewListFragment.newInstance(activity.categories.get(position).id);
        }
    }
}
