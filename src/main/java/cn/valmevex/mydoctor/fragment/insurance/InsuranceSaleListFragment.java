/*
 * Lists insurance sale items in a swipe-to-refresh list, passing the layout, the refresh container
 * and list ids, and the /insitems/list path to SpecialListFragment. Each YGInsItem is registered
 * to the c_insurance_sale_list row layout and drawn by an InsuranceSaleListCell, and init adds an
 * empty view after the base setup.
 */
package cn.valmevex.mydoctor.fragment.insurance;

import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.InsuranceSaleListCell;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SpecialListFragment;
import cn.valmevex.mydoctor.model.YGInsItem;

import java.util.List;

@SuppressWarnings("rawtypes")
public class InsuranceSaleListFragment extends SpecialListFragment {

    public InsuranceSaleListFragment() {
        super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true, "/insitems/list");
    }

    @Override
    protected void registerCells(EntityListAdapter.ViewTypes viewTypes) {
        viewTypes.addType(YGInsItem.class, R.layout.c_insurance_sale_list);
    }

    @Override
    protected ListViewCell createCell(@SuppressWarnings("SameParameterValue") Class cellClass) {
        // The same cell is returned for any class, matching the single type registered above.
        return new InsuranceSaleListCell(activity);
    }

    @Override
    public void onDataLoaded(List list) {

    }

    @Override
    protected void init() {
        super.init();
        addEmptyView();
    }

    private void addEmptyView() {
        setEmptyView(View.inflate(getActivity(), R.layout.empty_view_commodity_list, null));
    }
}
