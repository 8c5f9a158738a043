/*
 * Shows the comments of one news item in a swipe-refresh list. newInstance puts the item id into
 * the arguments under "key_model_id". initViews builds the comments endpoint from that id before
 * the base list setup runs. Every row is a YGAllComment drawn by NewsCommentCell.
 */
package cn.valmevex.mydoctor.fragment;

import android.os.Bundle;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.NewsCommentCell;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SpecialListFragment;
import cn.valmevex.mydoctor.model.YGAllComment;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

public class NewsCommentListFragment extends SpecialListFragment<YGAllComment> {

    public NewsCommentListFragment() {
        super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true);
    }

    public static NewsCommentListFragment newInstance(String id) {
        NewsCommentListFragment fragment = new NewsCommentListFragment();
        Bundle args = new Bundle();
        args.putString("key_model_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        String id = getArguments().getString("key_model_id");
        if (!StringUtils2.isNullOrEmpty((CharSequence) id)) {
            // Example: id "42" gives "/news/42/comments". It is set before super.initViews so the
            // base setup already sees it. A null or empty id leaves apiSource as it was.
            apiSource = new ApiSource("/:model/:id/comments".replace(":model", "news").replace(":id", id));
        }
        super.initViews();
    }

    @Override
    protected void registerCells(EntityListAdapter.ViewTypes viewTypes) {
        viewTypes.addType(YGAllComment.class, R.layout.c_news_comment);
    }

    @Override
    protected ListViewCell createCell(Class aClass) {
        // Returns a NewsCommentCell for any class, since YGAllComment is the only registered type.
        return new NewsCommentCell(context);
    }

    @Override
    public void onDataLoaded(List<YGAllComment> data) {

    }
}
