/*
 * Lists the user's insurance sale orders in a swipe-to-refresh list, passing the layout, the
 * refresh container and list ids, and the /ins/orders path to SpecialListFragment. Each YGInsOrder
 * is registered to the c_insurance_sale_order row layout and drawn by an InsuranceSaleOrderCell,
 * and init adds an order-list empty view after the base setup.
 */
package cn.valmevex.mydoctor.fragment.insurance;

import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.InsuranceSaleOrderCell;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SpecialListFragment;
import cn.valmevex.mydoctor.model.YGInsOrder;

import java.util.List;

public class InsuranceSaleOrderListFragment extends SpecialListFragment<YGInsOrder> {

    public InsuranceSaleOrderListFragment() {
        super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true, "/ins/orders");
    }

    @Override
    protected void registerCells(EntityListAdapter.ViewTypes viewTypes) {
        viewTypes.addType(YGInsOrder.class, R.layout.c_insurance_sale_order);
    }

    @Override
    protected ListViewCell createCell(@SuppressWarnings("SameParameterValue") Class cellClass) {
        // The same cell is returned for any class, matching the single type registered above.
        return new InsuranceSaleOrderCell(activity);
    }

    @Override
    public void onDataLoaded(List<YGInsOrder> data) {

    }

    @Override
    protected void init() {
        super.init();
        addEmptyView();
    }

    private void addEmptyView() {
        setEmptyView(View.inflate(getActivity(), R.layout.empty_view_order_list, null));
    }

}
