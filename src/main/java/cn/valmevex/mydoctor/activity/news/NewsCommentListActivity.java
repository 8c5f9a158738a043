/*
 * Shows the comments for one news item: the title is formatted with the intent's comment count (0
 * if absent), and a NewsCommentListFragment for the item's id fills the container.
 */
package cn.valmevex.mydoctor.activity.news;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.fragment.NewsCommentListFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;

public class NewsCommentListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.a_news_comments;
    }

    @Override
    protected void initViews() {
        int count=getIntent().getIntExtra("key_comment_count",0);

        navigationBar.setTitle(String.format(getResources().getString(R.string.nav_title_news_comments),count));
        navigationBar.showLeftArrow();
    }

    @Override
    protected void initData() {
        NewsCommentListFragment fragment=NewsCommentListFragment.newInstance(getIntent().getStringExtra("key_model_id"));
        // commitAllowingStateLoss lets the transaction go through even after state is saved, at
        // the risk of it being lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_comments,fragment,"COMMENTS").commitAllowingStateLoss();
    }

    @Override
    protected void initListeners() {

    }
}
