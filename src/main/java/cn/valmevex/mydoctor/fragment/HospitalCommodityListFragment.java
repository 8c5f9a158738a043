/*
 * List fragment that shows commodities, optionally for one hospital, with each row bound by a
 * CommodityListCell. newInstance puts the hospital id into the arguments bundle, and onCreate
 * reads it back and adds it as the hospitalId request parameter before setting the list's
 * ApiSource to /commodity. The layout, list view ids, row layout and cell class are given to
 * SpecialListFragment through the constructor and the registerCells and createCell hooks.
 */
package cn.valmevex.mydoctor.fragment;

import android.os.Bundle;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.CommodityListCell;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SpecialListFragment;
import cn.valmevex.mydoctor.model.YGCommodity;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

public class HospitalCommodityListFragment extends SpecialListFragment<YGCommodity> {

    public HospitalCommodityListFragment() {
        super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true);
    }

    @Override
    protected void registerCells(EntityListAdapter.ViewTypes viewTypes) {
        viewTypes.addType(YGCommodity.class, R.layout.c_hospital_commodity);
    }

    @Override
    protected ListViewCell createCell(Class viewType) {
        // viewType is ignored and a CommodityListCell is always returned, which fits because
        // registerCells registers YGCommodity as the only row type.
        return new CommodityListCell(getActivity());
    }

    @Override
    public void onDataLoaded(List<YGCommodity> list) {
    }

    public static HospitalCommodityListFragment newInstance(String hospitalId) {
        HospitalCommodityListFragment fragment = new HospitalCommodityListFragment();
        Bundle args = new Bundle();
        // This key must match the one that onCreate reads back.
        args.putString("commodityHospital", hospitalId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key gives an empty string, so a missing or empty id adds no hospitalId
            // parameter.
            String hospitalId = arguments.getString("commodityHospital", "");
            if (!StringUtils2.isNullOrEmpty((CharSequence)hospitalId)) {
                setHospitalId(hospitalId);
            }
        }
        // The ApiSource is assigned on every onCreate, whether or not a hospital id was given.
        apiPath = new ApiSource("/commodity");
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        initCommodityList();
    }

    private void initCommodityList() {
    }

    private void setHospitalId(String hospitalId){
        setParam("hospitalId", hospitalId);
    }
}
