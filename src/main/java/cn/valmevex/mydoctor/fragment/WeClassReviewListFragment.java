package cn.valmevex.mydoctor.fragment;

import android.os.Bundle;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.WeClassListCell;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SimpleListFragment;
import cn.valmevex.mydoctor.model.YGWkt;

import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * The finished WeClass lessons of one category (a tab of the review list).
 */
public class WeClassReviewListFragment extends SimpleListFragment<YGWkt> {

    private static final String KEY_CATEGORY_ID = "key_category_id";

    public WeClassReviewListFragment() {
        super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true, "/wkt");
    }

    public static WeClassReviewListFragment newInstance(String categoryId) {
        WeClassReviewListFragment fragment = new WeClassReviewListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        putParam("status", YGWkt.Status.FINISH.toString());
        String categoryId = getArguments() == null ? null : getArguments().getString(KEY_CATEGORY_ID);
        if (!StringUtils2.isNullOrEmpty(categoryId)) {
            putParam("category", categoryId);
        }
    }

    @Override
    protected void registerCells(EntityListAdapter.ViewTypes viewTypes) {
        viewTypes.addType(YGWkt.class, R.layout.c_we_class_list);
    }

    @Override
    protected ListViewCell createCell(Class entityClass) {
        return new WeClassListCell(getActivity());
    }
}
