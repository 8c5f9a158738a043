/*
 * Shows the hospitals for an insurance item through InsureHospitalManagerAdapter, which also
 * receives the insurance id and a details list. The two lists pass through one of two pairs of
 * static slots chosen by the percent flag, while percent and the id travel in the fragment
 * arguments. initData reads the arguments first to learn which pair to take, then clears that pair
 * after taking it. updateData later replaces the lists and passes them to the adapter once one is
 * set.
 */
package cn.valmevex.mydoctor.fragment;

import android.os.Bundle;
import android.widget.ListView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.InsureHospitalManagerAdapter;
import cn.valmevex.mydoctor.framework.BaseFragment;
import cn.valmevex.mydoctor.model.YGInsuranceItemHospital;

import java.util.ArrayList;

public class InsureHospitalFragment extends BaseFragment {

    private InsureHospitalManagerAdapter adapter;
    private ListView listView;
    private ArrayList<YGInsuranceItemHospital> items;
    private ArrayList<YGInsuranceItemHospital> details;
    private boolean percent;
    private String insuranceId;

    public InsureHospitalFragment() {
        super(R.layout.f_list_view);
    }

    public static InsureHospitalFragment newInstance(ArrayList<YGInsuranceItemHospital> items, boolean percent, String insuranceId, ArrayList<YGInsuranceItemHospital> details) {
        InsureHospitalFragment fragment = new InsureHospitalFragment();
        // Separate slot pairs let a percent fragment and a non-percent fragment be created
        // together without overwriting each other's lists.
        if (percent) {
            pendingPercentItems = items;
            pendingPercentDetails = details;
        } else {
            pendingItems = items;
            pendingDetails = details;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("percent", percent);
        bundle.putString("id", insuranceId);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        // Requires the arguments Bundle set by newInstance; without it, getArguments() returns
        // null and this call throws.
        percent = getArguments().getBoolean("percent");
        insuranceId = getArguments().getString("id");
        if (percent) {
            if (pendingPercentItems != null) {
                items = pendingPercentItems;
                pendingPercentItems = null;
            }
            // Missing details become an empty list, so the adapter always gets a non-null details
            // list here, while items may still be null.
            if (pendingPercentDetails != null) {
                details = pendingPercentDetails;
                pendingPercentDetails = null;
            }else {
                details = new ArrayList<>();
            }
        } else {
            if (pendingItems != null) {
                items = pendingItems;
                pendingItems = null;
            }
            if (pendingDetails != null) {
                details = pendingDetails;
                pendingDetails = null;
            }else {
                details = new ArrayList<>();
            }

        }


        listView = (ListView) rootView.findViewById(R.id.list_view);
        // Null or empty items fall through to an adapter built on an empty list; the details list
        // is passed in either way.
        if (items != null && items.size() > 0) {
            // A list view that already has an adapter is reused, and only its data is replaced.
            if (listView.getAdapter() == null) {
                adapter = new InsureHospitalManagerAdapter(getActivity(), items, insuranceId, details);
                listView.setAdapter(adapter);
            } else {
                adapter.setHospitals(items, details);
            }
        } else {
            adapter = new InsureHospitalManagerAdapter(getActivity(), new ArrayList<YGInsuranceItemHospital>(), insuranceId, details);
            listView.setAdapter(adapter);
        }


    }

    /**
     * Static slots shared by all instances; each holds a list only between newInstance and the
     * matching initData.
     */
    public static ArrayList<YGInsuranceItemHospital> pendingItems;
    public static ArrayList<YGInsuranceItemHospital> pendingDetails;
    public static ArrayList<YGInsuranceItemHospital> pendingPercentItems;
    public static ArrayList<YGInsuranceItemHospital> pendingPercentDetails;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run after initData has set listView. The new lists are always stored, but they reach
     * the screen only if an adapter is already attached.
     */
    public void updateData(ArrayList<YGInsuranceItemHospital> newItems, ArrayList<YGInsuranceItemHospital> newDetails) {
        items = newItems;
        details = newDetails;
        if (listView.getAdapter() != null) {
            adapter.setHospitals(items, details);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
