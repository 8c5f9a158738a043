/*
 * Shows search results (hospitals, doctors and professionals) in a list, narrowed by a keyword, a
 * search type and an optional professional. onCreate reads these from the fragment arguments and
 * stores them as request filters. It then builds the entity adapter on the search path and
 * registers a broadcast receiver, all before the superclass onCreate runs. When a refresh
 * broadcast carries a doctor or hospital as JSON, the receiver parses it and swaps it into the
 * matching row; onDestroy unregisters the receiver.
 */
package cn.valmevex.mydoctor.fragment.search;

import android.content.IntentFilter;
import android.os.Bundle;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.search.DoctorSearchingResultCell;
import cn.valmevex.mydoctor.cell.search.HospitalSearchingResultCell;
import cn.valmevex.mydoctor.cell.search.ProfessionalSearchingResultCell;
import cn.valmevex.mydoctor.config.ServerConfig;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SpecialListFragment;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGProfessional;
import cn.valmevex.mydoctor.receiver.DataReceiver;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

import org.json.JSONObject;

public class SearchingResultMoreFragment extends SpecialListFragment{

    public String keyWord;
    public String searchType;
    public YGProfessional selectedProfessional;

    public SearchingResultMoreFragment(){
        // Passes the row layout, the swipe-refresh parent id and the list view id to the
        // superclass.
        super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true);
    }

    /**
     * The bundle keys written here must match the ones onCreate reads back; selectedProfessional
     * may be null, and onCreate then skips the professional filter.
     */
    public static SearchingResultMoreFragment newInstance(String searchType, String keyWord, YGProfessional selectedProfessional) {
        SearchingResultMoreFragment fragment = new SearchingResultMoreFragment();
        Bundle args = new Bundle();
        args.putString("bundle_key_key_word", keyWord);
        args.putString("bundle_key_type", searchType);
        args.putParcelable("bundle_key_selected_professional", selectedProfessional);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        searchType=args.getString("bundle_key_type");
        this.keyWord = args.getString("bundle_key_key_word");
        this.selectedProfessional = args.getParcelable("bundle_key_selected_professional");

        // The keyword and type filters are always put, even when null; the professional filter is
        // added only when a professional with a non-empty id was passed.
        filterByKeyword(keyWord);
        filterByType(searchType);
        if(selectedProfessional!=null&&!StringUtils2.isNullOrEmpty(selectedProfessional.id)){
            filterByProfessional(selectedProfessional.id);
        }

        // updateHospital and updateDoctor read this adapter without a null check, so it must exist
        // before the receiver can deliver anything.
        adapter = new SpecialListFragment.EntityAdapter(ServerConfig.SearchConfig.searchPath);

        // Registration here is paired with unregisterReceiver in onDestroy; both go through
        // getActivity(), so the fragment must be attached at each point.
        registerResultReceiver();
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(resultReceiver);
        super.onDestroy();
    }

    @Override
    protected void onRefreshData() {
        super.onRefreshData();
    }

    @Override
    protected void registerCells(EntityListAdapter.ViewTypes viewTypes) {
        // Maps each model class to its row layout; createCell has to build a cell for each of
        // these same three classes.
        viewTypes.addType(YGHospital.class, R.layout.c_searching_result_hospital);
        viewTypes.addType(YGDoctor.class, R.layout.c_searching_result_doctor);
        viewTypes.addType(YGProfessional.class, R.layout.c_searching_result_professional);
    }

    @Override
    protected ListViewCell createCell(Class cellClass) {
        // Picks the cell by class: hospital, then doctor, and any other class falls through to the
        // professional cell.
        return cellClass.equals(YGHospital.class) ? new HospitalSearchingResultCell(activity) : cellClass
                .equals(YGDoctor.class) ? new DoctorSearchingResultCell(activity)
                : new ProfessionalSearchingResultCell(activity);
    }

    /**
     * Left empty, so loaded data gets no extra handling in this fragment.
     */
    @Override
    public void onDataLoaded(List data) {

    }


    /**
     * The filter keys used are "type", "professional" and "keyword", one per helper.
     */
    public void filterByType(String type){
        putFilter("type",type);
    }

    public void filterByProfessional(String professionalId){
        putFilter("professional",professionalId);
    }

    public void filterByKeyword(String keyWord){
        putFilter("keyword",keyWord);
    }

    private void registerResultReceiver () {
        IntentFilter filter = new IntentFilter();
        // The maximum priority only affects ordering when the broadcast is sent as an ordered
        // broadcast.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addAction("data_refresh_action");
        getActivity().registerReceiver(resultReceiver, filter);
    }

    /**
     * Scans every row and replaces the first one whose entity type and id both match, then stops;
     * if no row matches, the list is left as it is. A null argument returns at once.
     */
    public void updateHospital(YGHospital hospital) {
        if (null == hospital)
            return;
        int hospitalCount = adapter.getCount();
        for (int i = 0; i < hospitalCount; i++) {
            Entity entity = adapter.getEntity(i);
            if (entity.getEntityType() == hospital.getEntityType()
                    && entity.id.equals(hospital.id)) {
                adapter.replaceEntity(i, hospital);
                break;
            }
        }
    }

    public void updateDoctor(YGDoctor doctor) {
        if (null == doctor)
            return;
        int doctorCount = adapter.getCount();
        for (int i = 0; i < doctorCount; i++) {
            Entity entity = adapter.getEntity(i);
            if (entity.getEntityType() == doctor.getEntityType()
                    && entity.id.equals(doctor.id)) {
                adapter.replaceEntity(i, doctor);
                break;
            }
        }
    }

    /**
     * Kept in a field so that onCreate registers, and onDestroy unregisters, the same instance;
     * the add and remove callbacks do nothing.
     */
    public DataReceiver resultReceiver = new DataReceiver() {
        @Override
        protected void onAdded(int clickNum, String entityType, String json) {

        }

        @Override
        protected void onRemoved(int clickNum, String entityType, String json) {

        }

        @Override
        public void onReceive(String entityType, String json) {
            // Only the type strings "Doctor" and "Hospital" are handled, and any other type is
            // ignored. A JSON or mapping exception is caught and printed, so a bad payload leaves
            // the list unchanged.
            if(entityType.equals("Doctor")){
                YGDoctor doctor;
                try{
                    doctor = JsonEntityMapper.jsonToEntity(new JSONObject(json),YGDoctor.class);
                    updateDoctor(doctor);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }else if(entityType.equals("Hospital")){
                YGHospital hospital;
                try{
                    hospital = JsonEntityMapper.jsonToEntity(new JSONObject(json),YGHospital.class);
                    updateHospital(hospital);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    };
}
