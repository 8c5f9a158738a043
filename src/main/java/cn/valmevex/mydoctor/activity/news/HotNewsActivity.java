/*
 * Shows news as a tabbed pager. The screen asks the server for the news category list and turns
 * each category into a HotNewsListFragment page, with a locally made hot category in front.
 * initData finds the tab strip and pager and builds the adapter that ties them together. The
 * request callback then adds pages to that adapter and attaches it, so the adapter must exist
 * before the response is handled.
 */
package cn.valmevex.mydoctor.activity.news;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.ViewPagerFragmentAdapter;
import cn.valmevex.mydoctor.fragment.HotNewsListFragment;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGNewsCategory;
import cn.valmevex.mydoctor.view.widget.PagerSlidingTabStrip;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

public class HotNewsActivity extends BaseActivity {
    protected ViewPagerFragmentAdapter adapter;
    protected PagerSlidingTabStrip tabStrip;
    protected ViewPager viewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.a_hot_news;
    }

    @Override
    protected void initViews() {
        navigationBar.setTitle(getResources().getString(R.string.nav_title_hot_news));
        navigationBar.showLeftArrow();
    }

    @Override
    protected void initData() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pats_tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager(), tabStrip, viewPager);
    }

    @Override
    protected void initListeners() {
        RequestParams requestParams = new RequestParams();
        final HotNewsActivity activity = this;
        new ApiRequest("/news/category/list", requestParams, new HttpResponseHandler<List<YGNewsCategory>>() {
            @Override
            public void handleData(List<YGNewsCategory> modelResult) {
                // A null or empty response adds no pages, so the pager stays empty.
                if (modelResult != null && modelResult.size() > 0) {
                    // 首个标签为热门分类
                    YGNewsCategory category = new YGNewsCategory();
                    category.name = activity.getResources().getString(R.string.news_hot_category);
                    // Inserting at index 0 shifts the server categories along; for three returned
                    // categories the pager gets four pages, tagged NewsListFragment0 to
                    // NewsListFragment3.
                    modelResult.add(0, category);

                    int count = modelResult.size();
                    for (int i = 0; i < count; i++) {
                        if (i == 0) {
                            // The first page has no id and is flagged hot, so its arguments hold
                            // only hot=true.
                            activity.adapter.addPage(modelResult.get(i).name, "NewsListFragment" + i, HotNewsListFragment.class, activity.buildArguments("", true));
                        } else {
                            activity.adapter.addPage(modelResult.get(i).name, "NewsListFragment" + i, HotNewsListFragment.class, activity.buildArguments(modelResult.get(i).id, false));
                        }
                    }

                    if (activity.adapter.getCount() > 0) {
                        activity.adapter.attachToViewPager();
                        activity.adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * A null or empty id is left out and the hot key is written only when true, so non-hot pages
     * carry just an id.
     */
    private Bundle buildArguments(String id, boolean isHot) {
        Bundle b = new Bundle();
        if (!StringUtils2.isNullOrEmpty(id)) {
            b.putString("id", id);
        }
        if (isHot) {
            b.putBoolean("hot", true);
        }
        return b;
    }
}
