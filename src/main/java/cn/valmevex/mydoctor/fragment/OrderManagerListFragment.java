/*
 * Lists the current user's orders in a list, with YGOrders rows drawn by OrderManagerCell. The
 * endpoint is built in the constructor from the signed-in user's id, so a current user must exist
 * when the fragment is created. initViews finishes the base setup, adds an empty-state view and
 * then starts the first load itself.
 */
package cn.valmevex.mydoctor.fragment;

import android.view.View;
import android.widget.AbsListView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.cell.OrderManagerCell;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SpecialListFragment;
import cn.valmevex.mydoctor.model.YGOrders;

import java.util.List;

public class OrderManagerListFragment extends SpecialListFragment<YGOrders> {
    public OrderManagerListFragment() {
        // Example: a user id of "7" gives the endpoint "/orders/7". The id is read once here, so a
        // later change of user does not change this fragment's endpoint.
        super(R.layout.f_insure_list, R.id.srl_lv_parent, R.id.lv_data, false, "/orders/" + ValmevexApplication.instance.getCurrentUser().id);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        setEmptyView(View.inflate(context, R.layout.empty_view_order_list, null));
        // Called last, so the first load starts only after the base views and the empty view are
        // in place.
        loadData();
    }

    @Override
    protected void registerCells(EntityListAdapter.ViewTypes viewTypes) {
        viewTypes.addType(YGOrders.class, R.layout.c_order_manager);
    }

    @Override
    protected ListViewCell createCell(Class aClass) {
        return new OrderManagerCell(getActivity());
    }

    @Override
    public void onDataLoaded(List<YGOrders> data) {

    }
}
