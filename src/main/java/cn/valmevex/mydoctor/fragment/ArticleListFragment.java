package cn.valmevex.mydoctor.fragment;

import android.os.Bundle;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.ArticleCell;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SimpleListFragment;
import cn.valmevex.mydoctor.model.YGArticle;

/**
 * The articles behind the "extra_url" path its host passes (a hospital's or a doctor's articles).
 */
public class ArticleListFragment extends SimpleListFragment<YGArticle> {

    public ArticleListFragment() {
        super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true);
    }

    public static ArticleListFragment newInstance() {
        return new ArticleListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The path must be known before the list is set up, which builds its source from it.
        path = getArguments() == null ? null : getArguments().getString("extra_url");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void registerCells(EntityListAdapter.ViewTypes viewTypes) {
        viewTypes.addType(YGArticle.class, R.layout.c_news);
    }

    @Override
    protected ListViewCell createCell(Class entityClass) {
        return new ArticleCell(getActivity());
    }
}
