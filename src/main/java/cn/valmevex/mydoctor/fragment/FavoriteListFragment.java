/*
 * Shows the user's favorite doctors or hospitals in a swipe-refresh list, chosen by the "position"
 * argument that newInstance stores. The list request goes to "/favorites" with a type parameter
 * taken from typeNames and, when the stored location parses to nonzero numbers, latitude and
 * longitude parameters. A DataReceiver registered in onCreate and unregistered in onDestroy keeps
 * the list in step with changes made elsewhere. Refreshed entities replace their matching row at
 * once. Add and remove events are only recorded as a revision, an entity and a pending flag, and
 * onResume then removes a pending entity and resets both revisions to zero.
 */
package cn.valmevex.mydoctor.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.recommend.RecommendDoctorActivity;
import cn.valmevex.mydoctor.activity.recommend.RecommendHospitalActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.cell.FavoriteDoctorListCell;
import cn.valmevex.mydoctor.cell.FavoriteHospitalCell;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.framework.SimpleListFragment;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.receiver.DataReceiver;

import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.StringUtils2;

import org.json.JSONObject;

public class FavoriteListFragment extends SimpleListFragment {

    /**
     * Indexed by listType, so 0 sends "doctor" and 1 sends "hospital"; any other type makes
     * putType throw ArrayIndexOutOfBoundsException.
     */
    public static final String[] typeNames = new String[] { "doctor", "hospital" };

    private static String latitudeKey = "latitude";
    private static String longitudeKey = "longitude";
    public int listType;
    /**
     * Highest revision accepted from an add or remove event for a doctor; events with an equal or
     * lower revision are ignored. onResume resets it to 0, so after a resume any positive revision
     * is accepted again.
     */
    public int doctorRevision = 0;
    public int hospitalRevision = 0;
    /**
     * Last doctor named by an accepted add or remove event; onResume removes it from the list only
     * while doctorPending is true, then clears it.
     */
    public YGDoctor doctor;
    public boolean doctorPending = false;
    public YGHospital hospital;
    public boolean hospitalPending = false;
    public DataReceiver receiver;

    public FavoriteListFragment() {
        super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true);
        // Each callback acts only when entityName is exactly "Doctor" or "Hospital"; any other
        // name is ignored, and JSON parse failures are printed and swallowed.
        receiver = new DataReceiver() {
            @Override
            protected void onRemoved(int revision, String entityName, String json) {
                if (entityName.equals("Doctor")) {
                    try {
                        // Only a newer revision can change the pending state. For example, a
                        // remove at revision 3 followed by an add at revision 2 leaves the doctor
                        // pending, because 2 is not greater than 3.
                        if (revision > doctorRevision) {
                            doctorRevision = revision;
                            // An un-starring marks the doctor as pending, so onResume removes it
                            // from the list later.
                            doctorPending = true;
                            JSONObject jo = new JSONObject(json);
                            doctor = JsonEntityMapper.jsonToEntity(jo, YGDoctor.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (entityName.equals("Hospital")) {
                    try {
                        if (revision > hospitalRevision) {
                            hospitalRevision = revision;
                            hospitalPending = true;
                            JSONObject jo = new JSONObject(json);
                            hospital = JsonEntityMapper.jsonToEntity(jo, YGHospital.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onAdded(int revision, String entityName, String json) {
                if (entityName.equals("Doctor")) {
                    try {
                        // A later add cancels an earlier remove. For example, a remove at revision
                        // 1 and then an add at revision 2 leave doctorPending false, so onResume
                        // keeps the row.
                        if (revision > doctorRevision) {
                            doctorRevision = revision;
                            // Starring it again records the doctor without marking it pending, so
                            // onResume leaves the list alone.
                            doctorPending = false;
                            JSONObject jo = new JSONObject(json);
                            doctor = JsonEntityMapper.jsonToEntity(jo, YGDoctor.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (entityName.equals("Hospital")) {
                    try {
                        if (revision > hospitalRevision) {
                            hospitalRevision = revision;
                            hospitalPending = false;
                            JSONObject jo = new JSONObject(json);
                            hospital = JsonEntityMapper.jsonToEntity(jo, YGHospital.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onReceive(String entityName, String json) {
                // Refresh events skip the revision check and are applied to the visible list at
                // once through replaceDoctor or replaceHospital.
                if (entityName.equals("Doctor")) {
                    try {
                        JSONObject jo = new JSONObject(json);
                        YGDoctor doctor = JsonEntityMapper.jsonToEntity(jo, YGDoctor.class);
                        replaceDoctor(doctor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (entityName.equals("Hospital")) {
                    try {
                        JSONObject jo = new JSONObject(json);
                        YGHospital hospital = JsonEntityMapper.jsonToEntity(jo, YGHospital.class);
                        replaceHospital(hospital);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        };
    }

    public static FavoriteListFragment newInstance(int type) {
        FavoriteListFragment fragment = new FavoriteListFragment();
        Bundle args = new Bundle();
        args.putInt("position", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needs the arguments bundle set by newInstance; a fragment built without it gets null
        // from getArguments() here. listType is read first because putType, registerCells,
        // createCell and the empty view all switch on it.
        listType = getArguments().getInt("position");
        putType(listType);
        // All list types share the same endpoint; the type parameter added just above tells them
        // apart.
        adapter = new EntityAdapter("/favorites");
        registerRefreshReceiver();
        super.onCreate(savedInstanceState);
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        // The priority only affects ordered broadcasts, where it puts this receiver ahead of
        // lower-priority ones.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction("data_refresh_action");
        filter.addAction("data_add_action");
        filter.addAction("data_remove_action");
        // From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED keeps broadcasts sent
        // by other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void registerCells(EntityListAdapter.ViewTypes viewTypes) {
        // Registers a single cell type that matches listType; any other value registers none.
        switch (listType) {
            case 0:
                viewTypes.addType(YGDoctor.class, R.layout.c_doctor_list);
                break;
            case 1:
                viewTypes.addType(YGHospital.class, R.layout.c_favorite_hospital);
                break;
        }
    }

    @Override
    protected ListViewCell createCell(Class cls) {
        ListViewCell cell = null;
        // The cell is chosen by listType, not by cls, and any other value returns null.
        switch (listType) {
            case 0:
                cell = new FavoriteDoctorListCell(getActivity());
                break;
            case 1:
                cell = new FavoriteHospitalCell(getActivity());
                break;
        }
        return cell;
    }

    @Override
    public void reloadData() {
        // Location is synced first so the reload request carries the current coordinates.
        syncLocation();
        super.reloadData();
        // A new empty view is inflated on every reload, with a button bound to the current
        // listType.
        setupEmptyView();
    }

    private void setupEmptyView() {
        View emptyView = View.inflate(context, R.layout.empty_view_favorite, null);
        Button button = (Button) emptyView.findViewById(R.id.btn_favorite);
        switch (listType) {
            case 0:
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the matching recommend screen and then finishes the host activity,
                        // so going back does not land on the empty favorites list.
                        ValmevexApplication.getInstance().addActiveId(3);
                        openDoctorRecommend();
                        getActivity().finish();
                    }
                });
                break;
            case 1:
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ValmevexApplication.getInstance().addActiveId(6);
                        openHospitalRecommend();
                        getActivity().finish();

                    }
                });
                break;
        }
        setEmptyView(emptyView);
    }

    public void putType(int type) {
        putParam("type", typeNames[type]);
    }

    public void putLatitude(double latitude) {
        // Concatenation uses Double.toString, so 31.2 is sent as "31.2".
        putParam(latitudeKey, latitude + "");
    }

    public void putLongitude(double longitude) {
        putParam(longitudeKey, longitude + "");
    }

    public void syncLocation() {
        String latitudeStr = LocationHelper.getLatitude(context);
        String longitudeStr = LocationHelper.getLongitude(context);
        // Coordinates are sent only when both strings are present, both parse, and both are
        // nonzero. For example "0" parses to 0.0 and is skipped, and a non-numeric string throws
        // NumberFormatException, which is caught. In those cases any coordinates put earlier stay
        // in the parameters.
        if (!StringUtils2.isNullOrEmpty(latitudeStr) && !StringUtils2.isNullOrEmpty(longitudeStr)) {
            try {
                double latitude = Double.valueOf(latitudeStr);
                double longitude = Double.valueOf(longitudeStr);
                if (latitude != 0 && longitude != 0) {
                    putLatitude(latitude);
                    putLongitude(longitude);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        // Zeroing the revisions lets the next event of any positive revision be accepted, whatever
        // arrived before this resume.
        doctorRevision = 0;
        hospitalRevision = 0;
        // Apply changes received by the receiver while the fragment was not visible
        if (doctorPending) {
            doctorPending = false;
            removeDoctor(doctor);
            // Cleared so that a later resume cannot remove the same doctor again.
            doctor = null;
        }
        if (hospitalPending) {
            hospitalPending = false;
            removeHospital(hospital);
            hospital = null;
        }
        super.onResume();
        MobclickAgent.onPageStart("FavoriteListFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FavoriteListFragment");
    }

    @Override
    public void onDestroy() {
        // receiver is nulled below, so a second onDestroy does not unregister it twice.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
        receiver = null;
        super.onDestroy();
    }

    public void replaceDoctor(YGDoctor doctor) {
        if (doctor == null) {
            return;
        }
        // Linear scan that matches on both entity type and id and replaces only the first hit; if
        // nothing matches, the list is unchanged.
        for (int i = 0; i < adapter.getCount(); i++) {
            Entity entity = adapter.getEntity(i);
            if (entity.getEntityType() == doctor.getEntityType() && entity.id.equals(doctor.id)) {
                adapter.replaceEntity(i, doctor);
                break;
            }
        }
    }

    public void removeDoctor(YGDoctor doctor) {
        if (doctor == null) {
            return;
        }
        // Removal is by type and id, so the doctor object from the event does not need to be the
        // same instance as the one in the list.
        adapter.removeEntity(doctor.getEntityType(), doctor.id);
        // When the last row goes, the empty state is shown without waiting for a reload.
        if (adapter.getEntities().size() == 0) {
            showEmptyState();
        }
    }

    public void replaceHospital(YGHospital hospital) {
        if (hospital == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            Entity entity = adapter.getEntity(i);
            // Same matching rule as replaceDoctor: entity type and id must both match, and only
            // the first hit is replaced.
            if (entity.getEntityType() == hospital.getEntityType() && entity.id.equals(hospital.id)) {
                adapter.replaceEntity(i, hospital);
                break;
            }
        }
    }

    public void removeHospital(YGHospital hospital) {
        if (hospital == null) {
            return;
        }
        // As in removeDoctor, the empty state is shown once the last entity is gone.
        adapter.removeEntity(hospital.getEntityType(), hospital.id);
        if (adapter.getEntities().size() == 0) {
            showEmptyState();
        }
    }

    public void openHospitalRecommend() {
        // Uses the context field inherited from the base fragment, as setupEmptyView and
        // syncLocation also do.
        RecommendHospitalActivity.start(context);
    }

    public void openDoctorRecommend() {
        RecommendDoctorActivity.start(context);
    }

}
