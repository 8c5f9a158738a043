/*
 * Shows a refreshable list of insurance plans for one hospital. A caller builds it through
 * newInstance, which stores the hospital id in the arguments. onCreate reads that id back and adds
 * it as the "hospital" request parameter before it creates the adapter for the insurance plan
 * path. Every row uses the same cell type, and the start and end of each page view are reported to
 * analytics on resume and pause.
 */
package cn.valmevex.mydoctor.fragment;

import android.os.Bundle;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.HospitalInsurancePlanCell;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SimpleListFragment;
import cn.valmevex.mydoctor.model.YGInsurancePlanHospital;

import com.umeng.analytics.MobclickAgent;

public class HospitalInsurancePlanListFragment extends SimpleListFragment<YGInsurancePlanHospital> {

    private static String insurancePlanPath = "/insurancePlans";
    private String hospitalId;

    public HospitalInsurancePlanListFragment() {
        super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true);
    }

    public static HospitalInsurancePlanListFragment newInstance(String hospitalId) {
        HospitalInsurancePlanListFragment f = new HospitalInsurancePlanListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", hospitalId);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was built with the plain constructor instead of
        // newInstance, so this line depends on the factory having been used.
        hospitalId = getArguments().getString("id");
        filterByHospital(hospitalId);
        adapter = new EntityAdapter(insurancePlanPath);
    }

    @Override
    protected void viewDidLoad() {
        super.viewDidLoad();
    }

    @Override
    protected void registerCells(EntityListAdapter.ViewTypes types) {
        types.addType(YGInsurancePlanHospital.class, R.layout.c_hospital_insurance_plan);
    }

    @Override
    protected ListViewCell createCell(Class viewType) {
        return new HospitalInsurancePlanCell(getActivity());
    }

    public void filterByHospital(String hospitalId) {
        putParam("hospital", hospitalId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This call pairs with onPageEnd in onPause, so each visible stretch is timed under the
        // same page name.
        MobclickAgent.onPageStart("HospitalInsurancePlanListFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HospitalInsurancePlanListFragment");
    }
}
