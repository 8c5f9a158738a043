package cn.valmevex.mydoctor.fragment;

import android.os.Bundle;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.CommodityListCell;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SimpleListFragment;
import cn.valmevex.mydoctor.model.YGCommodity;
import cn.valmevex.mydoctor.model.YGCommodityCategory;

/**
 * The medical packages of one category (a tab of the package list); a category without an id
 * (the "all" tab) lists every package.
 */
public class CommodityListFragment extends SimpleListFragment<YGCommodity> {

    private static final String KEY_CATEGORY_ID = "key_category_id";
    private static final String KEY_POSITION = "key_position";

    public CommodityListFragment() {
        super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true, "/commodity");
    }

    public static CommodityListFragment newInstance(YGCommodityCategory category, int position) {
        CommodityListFragment fragment = new CommodityListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CATEGORY_ID, category == null ? null : category.id);
        args.putInt(KEY_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String categoryId = getArguments() == null ? null : getArguments().getString(KEY_CATEGORY_ID);
        if (categoryId != null && categoryId.length() > 0) {
            putParam("commodityCategory", categoryId);
        }
    }

    @Override
    protected void registerCells(EntityListAdapter.ViewTypes viewTypes) {
        viewTypes.addType(YGCommodity.class, R.layout.c_commodity_list);
    }

    @Override
    protected ListViewCell createCell(Class entityClass) {
        return new CommodityListCell(getActivity());
    }
}
