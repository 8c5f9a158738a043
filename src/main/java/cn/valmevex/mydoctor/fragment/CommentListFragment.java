package cn.valmevex.mydoctor.fragment;

import android.os.Bundle;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.CommentCell;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SpecialListFragment;
import cn.valmevex.mydoctor.model.YGComment;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

/**
 * Comment list of one hospital or one doctor, fetched page by page from its comments endpoint.
 */
public class CommentListFragment extends SpecialListFragment<YGComment> {

    private boolean isHospital;

    public CommentListFragment() {
        super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true);
    }

    /**
     * isHospital picks the hospital's comments ("/hospitals/42/comments") or the doctor's
     * ("/doctors/42/comments") for the id.
     */
    public static CommentListFragment newInstance(boolean isHospital, String id) {
        CommentListFragment fragment = new CommentListFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_is_hospital", isHospital);
        args.putString("key_model_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        // apiSource is set before super.initViews so the base setup sees it. A null or empty id
        // leaves it unassigned.
        isHospital = getArguments().getBoolean("key_is_hospital", false);
        String id = getArguments().getString("key_model_id");
        if (!StringUtils2.isNullOrEmpty((CharSequence) id)) {
            String path = isHospital ? "/hospitals/:id/comments" : "/doctors/:id/comments";
            apiSource = new ApiSource(path.replace(":id", id));
        }
        super.initViews();
    }

    @Override
    protected void registerCells(EntityListAdapter.ViewTypes viewTypes) {
        viewTypes.addType(YGComment.class, R.layout.c_comment);
    }

    @Override
    protected ListViewCell createCell(Class aClass) {
        return new CommentCell(context, isHospital);
    }

    @Override
    public void onDataLoaded(List<YGComment> data) {

    }
}
