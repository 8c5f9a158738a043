/*
 * Shows a list of hospitals through MoreHospitalAdapter, or an empty-state layout when there are
 * none. The list is handed over through one of two static slots chosen by the percent flag, which
 * travels in the fragment arguments. initData reads the flag, takes and clears the matching slot,
 * and then sets up the empty view before the list. That order matters because setupList toggles
 * the emptyLayout that setupEmptyView looks up. The empty-state title depends on percent, and its
 * content text and clear button are always hidden.
 */
package cn.valmevex.mydoctor.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.MoreHospitalAdapter;
import cn.valmevex.mydoctor.framework.BaseFragment;
import cn.valmevex.mydoctor.model.YGInsuranceItemHospital;

import java.util.ArrayList;
import java.util.List;

public class InsureMoreHospitalFragment extends BaseFragment {

    private ListView listView;
    private MoreHospitalAdapter adapter;
    private List<YGInsuranceItemHospital> hospitals;
    /**
     * Static handoff slots shared by all instances; separate slots keep percent and non-percent
     * lists from overwriting each other.
     */
    public static List<YGInsuranceItemHospital> pendingHospitals;
    public static List<YGInsuranceItemHospital> pendingPercentHospitals;
    private boolean percent;

    private View emptyLayout;
    private TextView emptyTitle;
    private TextView emptyContent;
    private Button clearButton;

    public InsureMoreHospitalFragment() {
        super(R.layout.f_insure_more_hospital);
    }

    public static InsureMoreHospitalFragment newInstance(List<YGInsuranceItemHospital> hospitals, boolean percent) {
        InsureMoreHospitalFragment fragment = new InsureMoreHospitalFragment();

        if (percent) {
            pendingPercentHospitals = hospitals;
        } else {
            pendingHospitals = hospitals;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("percent", percent);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        // Requires the arguments set by newInstance; without them getArguments() returns null and
        // this call throws.
        percent = getArguments().getBoolean("percent");

        if (percent) {
            // If the slot is empty, hospitals stays null and setupList shows the empty layout.
            if (pendingPercentHospitals != null) {
                hospitals = pendingPercentHospitals;
                pendingPercentHospitals = null;
            }

        } else {
            if (pendingHospitals != null) {
                hospitals = pendingHospitals;
                pendingHospitals = null;
            }
        }

        setupEmptyView();
        setupList();
    }

    private void setupList() {
        listView = (ListView) rootView.findViewById(R.id.list_view);
        // A non-empty list hides the empty layout; an existing adapter is reused, and only its
        // items are swapped.
        if (hospitals != null && hospitals.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            if (listView.getAdapter() == null) {
                adapter = new MoreHospitalAdapter(getActivity(), hospitals);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(hospitals);
            }
        } else {
            // For a null or empty list, the empty layout is shown above an adapter built on a new
            // empty list.
            emptyLayout.setVisibility(View.VISIBLE);
            adapter = new MoreHospitalAdapter(getActivity(), new ArrayList<YGInsuranceItemHospital>());
            listView.setAdapter(adapter);
        }
    }


    private void setupEmptyView() {
        emptyLayout = findView(R.id.empty_layout);
        emptyTitle = (TextView) emptyLayout.findViewById(R.id.empty_title_tv);
        emptyContent = (TextView) emptyLayout.findViewById(R.id.empty_content_tv);
        clearButton = (Button) emptyLayout.findViewById(R.id.clear_choice_iv);

        // The empty-state title is chosen by the percent flag.
        if (percent) {
            emptyTitle.setText(context.getResources().getString(R.string.insure_more_empty_one));
        } else {
            emptyTitle.setText(context.getResources().getString(R.string.insure_more_empty_zero));
        }
        emptyContent.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
    }


    /**
     * Must be called after initData has set listView. The empty layout's visibility is left as it
     * is, and the new list reaches the screen only when an adapter is attached.
     */
    public void updateHospitals(List<YGInsuranceItemHospital> newHospitals) {
        hospitals = newHospitals;
        if (listView.getAdapter() != null) {
            adapter.setItems(hospitals);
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
