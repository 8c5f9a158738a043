/*
 * Shows a paged, filterable list of insurance plans from the /insurance/plan path, inside a parent
 * that must implement PagedEntityAdapter.PageListener and be a ShowInsuranceFragment. The parent
 * drives the query through the filter and sort methods. Each of these sets or removes request
 * parameters, and none of them reloads by itself. When a page arrives, onDataLoaded tells the
 * parent the list is not empty and inserts an advertisement row into the data. createCell then
 * picks the cell class from each row's type.
 */
package cn.valmevex.mydoctor.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.InsuranceAdvertiseCell;
import cn.valmevex.mydoctor.cell.InsurePlanCell;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.PagedEntityAdapter;
import cn.valmevex.mydoctor.framework.SpecialListFragment;
import cn.valmevex.mydoctor.model.YGInsuranceAds;
import cn.valmevex.mydoctor.model.YGInsurancePlan;
import cn.valmevex.mydoctor.utils.LogUtils;

import com.baidu.mobstat.StatService;
import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

public class InsuranceListFragment extends SpecialListFragment<YGInsurancePlan> {

    private PagedEntityAdapter.PageListener callback;

    public InsuranceListFragment() {
        super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, false, "/insurance/plan");
    }

    public static InsuranceListFragment newInstance() {
        return new InsuranceListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.error("InsuranceListFragment-YL", System.currentTimeMillis() + "<--onCreate");
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the parent does not implement PageListener, and
        // onDataLoaded relies on callback having been set here.
        callback = (PagedEntityAdapter.PageListener) getParentFragment();
    }

    @Override
    protected void viewDidLoad() {
        LogUtils.error("InsuranceListFragment-YL", System.currentTimeMillis() + "<--viewDidLoad-->start");
        super.viewDidLoad();
        final InsuranceListFragment fragment = this;
        setScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });

        setEmptyState(R.string.find_insure_no_result_title, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: the parent's choice bar, filter and selections are cleared
                // first, then this fragment's parameters, so the refresh below queries with no
                // filters at all.
                ShowInsuranceFragment parent = ((ShowInsuranceFragment) fragment.getParentFragment());
                parent.refreshChoiceFragment();
                parent.clearFilter();
                parent.clearAllSelections();
                fragment.resetParams();
                fragment.refresh();
            }
        });

        // Loads the first page as soon as the view is ready.
        refresh();
        LogUtils.error("InsuranceListFragment-YL", System.currentTimeMillis() + "<--viewDidLoad-->end");
    }

    @Override
    protected void registerCells(EntityListAdapter.ViewTypes types) {
        types.addType(YGInsurancePlan.class, R.layout.c_insure_plan);
        types.addType(YGInsuranceAds.class, R.layout.inflate_insurance_advertise_view);
    }

    @Override
    protected ListViewCell createCell(Class viewType) {
        return viewType.equals(YGInsuranceAds.class) ? new InsuranceAdvertiseCell(getActivity()) : new InsurePlanCell(getActivity());
    }

    @Override
    public void onDataLoaded(List<YGInsurancePlan> data) {
        // Only a non-empty page notifies the parent, so an empty result makes no callback.
        if (data != null && data.size() > 0) {
            callback.onNotEmpty();
        }
        // Insert an advertisement item after the fifth plan
        if(data != null && data.size() > 5) {
            // This needs more than five plans: a six-item page becomes seven with the ad at index
            // 5, while a page of exactly five gets no ad. The list is changed in place, and
            // YGInsuranceAds must be a subtype of YGInsurancePlan for this add to compile.
            data.add(5, new YGInsuranceAds());
        }
    }

    public void filterByCost(int cost) {
        putParam("costly", String.valueOf(cost));
    }

    public void clearCostFilter() {
        removeParam("costly");
    }

    public void filterByCompany(String companyId) {
        // A null or empty id leaves any earlier company filter in place rather than removing it.
        if (!StringUtils2.isNullOrEmpty(companyId)) {
            putParam("companyId", companyId);
        }
    }

    public void clearCompanyFilter() {
        removeParam("companyId");
    }

    public void filterByPriceRange(String low, String high) {
        if (StringUtils2.isNullOrEmpty(low) && StringUtils2.isNullOrEmpty(high)) {
            clearPriceFilter();
            return;
        }

        // A blank bound counts as 0, and Float.valueOf throws NumberFormatException on text that
        // is not a number.
        float min = StringUtils2.isNullOrEmpty(low) ? 0f : Float.valueOf(low);
        float max = StringUtils2.isNullOrEmpty(high) ? 0f : Float.valueOf(high);
        // The bounds are ordered before sending. For example, low "500" and high "100" give
        // minPrice 100.0 and maxPrice 500.0, and low "200" alone gives max 0, so minPrice becomes
        // 0.0 and maxPrice 200.0.
        if (min < max) {
            putParam("minPrice", String.valueOf(min));
            putParam("maxPrice", String.valueOf(max));
        } else {
            putParam("minPrice", String.valueOf(max));
            putParam("maxPrice", String.valueOf(min));
        }
    }

    public void clearPriceFilter() {
        removeParam("minPrice");
        removeParam("maxPrice");
    }

    public void sortBy(String orderBy, boolean descending) {
        // An analytics event is logged on every sort call, before the parameters change.
        StatService.onEvent(activity, "Insurance_sort", "各筛选条件点击次数");
        putParam("orderBy", orderBy);
        putParam("desc", descending ? "1" : "0");
    }

    public void clearAllFilters() {
        // The sort order is kept; only the price, company and cost parameters are removed.
        clearPriceFilter();
        clearCompanyFilter();
        clearCostFilter();
    }
}
