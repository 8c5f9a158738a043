/*
 * Hosts the article list screen: it titles the navigation bar with a back arrow and places an
 * ArticleListFragment in the layout's container, handing it the URL that the launching intent
 * carried.
 */
package cn.valmevex.mydoctor.activity.news;

import android.os.Bundle;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.fragment.ArticleListFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;

public class ArticleListActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.a_artivle_list;
	}

	@Override
	protected void initViews() {
        navigationBar.setTitle(getString(R.string.nav_title_article));
        navigationBar.showLeftArrow();
	}

	@Override
	protected void initComponents() {
		super.initComponents();
		loadFragment();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initListeners() {

	}

    /**
     *载入新闻文章列表
     */
    private void loadFragment() {
        // The URL is copied under the same "extra_url" key into the fragment's arguments; if the
        // intent has none, the fragment receives null.
        String url=getIntent().getStringExtra("extra_url");
        ArticleListFragment mFragment = ArticleListFragment.newInstance();
        Bundle bundle=new Bundle();
        bundle.putString("extra_url", url);
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_fragment, mFragment, "NewsList").commit();
	}
}
