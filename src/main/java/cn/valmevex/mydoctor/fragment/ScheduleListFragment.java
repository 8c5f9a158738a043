/*
 * Shows a pull-to-refresh list of schedules that a HospitalListLoader fetches from "/schedules",
 * with a header holding an advertisement banner and, when a professional name was passed in, a
 * line naming it. Entry filters travel from the map given to newInstance into the Bundle, then
 * into filterArgs in onCreate, and applyArguments turns them into request params. The setters,
 * resetFilters and loadLocation put or remove params, and refresh reloads the list. A receiver
 * registered in onCreate and unregistered in onDestroy flips the favorite flag on the doctors in
 * loaded rows, while updateDoctor swaps in a new doctor object.
 */
package cn.valmevex.mydoctor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;
import cn.valmevex.mydoctor.cell.ScheduleCell;
import cn.valmevex.mydoctor.constants.AppConstants;
import cn.valmevex.mydoctor.framework.CellTypeRegistry;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.framework.HospitalListLoader;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.framework.SimpleListFragment;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.model.YGSchedule;
import cn.valmevex.mydoctor.model.YGSymptom;
import cn.valmevex.mydoctor.receiver.DataReceiver;
import cn.valmevex.mydoctor.utils.AdvertisementManager;
import cn.valmevex.mydoctor.view.widget.AdvertiseViewPager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleListFragment extends SimpleListFragment<YGSchedule> {
	
	public ScheduleListFragment() {
		super(R.layout.list_loading_page_empty,R.id.listView,R.id.swipe_container,true);
	}
	
	/**
	 * Set only from the "professional_total_name_key" argument; while it is empty,
	 * createKeywordView adds no header line.
	 */
	private String professionalName="";
	/**
	 * Replaced in onCreate, and set to null there when the arguments hold none of professional,
	 * symptom or child, which makes applyArguments return at once.
	 */
	private Map<String, Object> filterArgs = new HashMap<String,Object>();

	private LinearLayout container;
	private HashMap<String, String> headerBtnParams = new HashMap<String, String>();

	/**
	 * Copies only these four keys, each as its toString() form, so {"child": 2} is stored as "2"
	 * and parsed back to 2 in applyArguments. Any other key is dropped, and a present key with a
	 * null value throws NullPointerException.
	 */
	public static ScheduleListFragment newInstance(Map<String, Object> args) {
		ScheduleListFragment fragment = new ScheduleListFragment();
		Bundle bundle = new Bundle();
		if(args.containsKey("professional")) bundle.putString("professional", args.get("professional").toString());
		if(args.containsKey("symptom")) bundle.putString("symptom", args.get("symptom").toString());
		if(args.containsKey("child")) bundle.putString("child", args.get("child").toString());
		if(args.containsKey("professional_total_name_key")) bundle.putString("professional_total_name_key", args.get("professional_total_name_key").toString());
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Expects the arguments Bundle that newInstance sets.
		Bundle bundle = getArguments();
		filterArgs = new HashMap<String, Object>();
		if(bundle.containsKey("professional")) filterArgs.put("professional", bundle.getString("professional"));
		if(bundle.containsKey("symptom")) filterArgs.put("symptom", bundle.getString("symptom"));
		if(bundle.containsKey("child")) filterArgs.put("child", bundle.getString("child"));
		if(bundle.containsKey("professional_total_name_key")) professionalName = bundle.getString("professional_total_name_key");
		// For example, a Bundle with only "professional_total_name_key" leaves the map empty, so
		// no filter params are applied and filterArgs becomes null.
		if(filterArgs.size() > 0){
		  applyArguments(this);
		}else{
		  filterArgs=null;
		}
		listLoader = new HospitalListLoader(this,"/schedules");
		// 注册BroadcastReceiver
		IntentFilter filter = new IntentFilter();
		// The highest priority places this receiver first when the refresh action is sent as an
		// ordered broadcast.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction(AppConstants.SCHEDULE_REFRESH_ACTION);
		getActivity().registerReceiver(dataReceiver, filter);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		// Puts the stored coordinates as params before the base views are set up, and the pull
		// listener does the same again before each reload.
		loadLocation();
		super.initViews();
		setupPullRefresh(R.string.pull_refresh_pull, R.string.pull_refresh_refreshing,new OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadLocation();
				reloadData();
			}
		});
	}
	
	/**
	 * 重置筛选条件
	 */
	public void resetFilters(){
		// Clears these eight keys and then reapplies the entry filters, so professional, symptom
		// and child from the arguments survive a reset; latitude and longitude are not cleared
		// here.
		resetParam("sort");
		resetParam("professional");
		resetParam("hospital");
		resetParam("percent");
		resetParam("insurancePlan");
		resetParam("insuranceItem");
		resetParam("date");
		resetParam("time");
		applyArguments(this);
		refresh();
	}

	@Override
	protected void registerCells(CellTypeRegistry registry) {
		registry.registerCell(YGSchedule.class, R.layout.cell_schedule);
	}

	@Override
	protected ListViewCell createCell(Class modelClass) {
		return new ScheduleCell(getActivity());
	}
	
	//获取页面对应的参数//
	public void setChild(int child){
		// Sent as a string, e.g. 2 becomes "2".
		putParam("child", child+"");
	}
	
	public void setSymptom(String symptom){
		putParam("symptom", symptom);
	}
	
	public void setProfessional(String professional){
		putParam("professional", professional);
	}
	
	public void setSort(String sort){
		putParam("sort", sort);
	}
	
	public void setLatitude(double argLatitude){
		// Sent as the double's string form, e.g. 31.23 becomes "31.23".
		putParam("latitude", argLatitude+"");
	}
	
	public void setLongitude(double argLongitude){
		putParam("longitude", argLongitude+"");
	}
	
	public void setHospital(String hospital){
		putParam("hospital", hospital);
	}
	
	public void setInsuranceItem(String insuranceItem){
		putParam("insuranceItem", insuranceItem);
	}
	
	public void setInsurancePlan(String insurancePlan){
		putParam("insurancePlan", insurancePlan);
	}
	
	public void setDate(String date){
		putParam("date", date);
	}
	
	public void setTime(String time){
		putParam("time", time);
	}
	
	public void resetParam(String key){
		removeParam(key);
	}
	
	/**
	 * The list again for the symptom chosen; a null symptom keeps the filters as they are.
	 */
	public void updateData(YGSymptom symptom) {
		if (symptom != null) {
			// Only the symptom's id is sent as the filter.
			setSymptom(symptom.id);
		}
		refresh();
	}

	/**
	 * 刷新列表内容
	 */
	public void refresh() {
		// Location comes first so the reload carries the latest coordinates.
		loadLocation();
		reloadData();
	}

	/**
	 * Sets coordinates only when both strings are non-empty, both parse as doubles and neither
	 * equals 0. For example, "0" and "121.4" are skipped, so any earlier coordinate params stay. A
	 * parse failure is caught and printed, and the list still loads.
	 */
	public void loadLocation() {
		String latitude = LocationHelper.getLatitude(context);
		String longitude = LocationHelper.getLongitude(context);
		if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
			try {
				double tmpLatitude = Double.valueOf(latitude);
				double tmpLongitude = Double.valueOf(longitude);
				if(tmpLatitude != 0d && tmpLongitude !=0d){
					setLatitude(tmpLatitude);
					setLongitude(tmpLongitude);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Checks each loaded row, and every schedule whose doctor id matches gets the new doctor and
	 * is written back through setItem; the loop does not stop at the first match.
	 */
	public void updateDoctor(YGDoctor doctor){
		if(doctor == null) return;
		for (int i = 0; i < listLoader.getCount(); i++) {
			Entity entity = listLoader.getItem(i);
			if (entity.getEntityType() == (new YGSchedule()).getEntityType()) {
				YGSchedule schedule = (YGSchedule)entity;
				if (schedule.doctor.id.equals(doctor.id)) {
					schedule.doctor = doctor;
					listLoader.setItem(i, schedule);
				}
			}
		}
	}
	
	/*监听医生关注和取消关注*/
	public DataReceiver dataReceiver = new DataReceiver() {
		
		@Override
		public void onReceive(String entityType, String json) {
		}

		@Override
		public void onReceive(Context receiverContext, Intent data) {
			// Flips, rather than sets, the favorite flag on each matching schedule, so the same
			// broadcast received twice restores the old value. A missing doctorId matches no row.
			String doctorId = data.getStringExtra("doctorId");
			for (int i = 0; i < listLoader.getCount(); i++) {
				Entity entity = listLoader.getItem(i);
				if (entity.getEntityType() == (new YGSchedule()).getEntityType()) {
					YGSchedule schedule = (YGSchedule)entity;
					if (schedule.doctor.id.equals(doctorId)) {
						schedule.doctor.setFavorite(!schedule.doctor.favorite);
						listLoader.setItem(i, schedule);
					}
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy and then clears the field, so a second pass skips the
		// unregister call.
		if(dataReceiver != null){
			getActivity().unregisterReceiver(dataReceiver);
		}
		dataReceiver = null;
		super.onDestroy();
	}

	@Override
	public View createListHeader() {	
		// Stacks the ad banner first and the professional line second in a vertical container that
		// fills the list's width.
		container = new LinearLayout(context);
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(param);
		
		View adBanner = inflateAdBanner();
		if(adBanner != null) container.addView(adBanner);
		
		View keywordView = createKeywordView();
		if (keywordView != null) {
			LinearLayout.LayoutParams keywordLP = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			container.addView(keywordView, keywordLP);
		}

		container.setOrientation(LinearLayout.VERTICAL);
		return container;
	}

	View headerView;
	AdvertiseViewPager advertisePager;
	AdvertisePagerAdapter advertiseAdapter;
	View bannerPlaceholder;

	public View inflateAdBanner() {
		// The banner is returned at once, and loadAds fills its pager later; the placeholder view
		// stays visible until advertisements arrive.
		headerView = inflater.inflate(R.layout.banner_advertise, null);
		advertisePager = (AdvertiseViewPager) headerView.findViewById(R.id.vp_advertise);
		bannerPlaceholder = headerView.findViewById(R.id.view_banner_promotion);
		loadAds();
		return headerView;
	}
	
	private View createKeywordView() {
		if (!TextUtils.isEmpty(professionalName)) {
			View view = inflater.inflate(R.layout.view_professional_detail, null);
			// Also kept in the keywordText field.
			keywordText = (TextView) view.findViewById(R.id.text_professional);
			keywordText.setText(String.format(
					context.getResources().getString(R.string.format_professional_detail), professionalName));
			return view;
		}
		return null;
	}
	
	private void loadAds() {
		// Each successful load builds a fresh adapter. The pager auto-scrolls only when more than
		// one advertisement came back, and the placeholder is hidden even when the list has a
		// single item.
		AdvertisementManager.loadAdvertisements(8, "", new AdvertisementManager.LoadCallback() {

			@Override
			public void onDataLoaded(List<YGAdvertisement> advertisements) {
				advertiseAdapter = new AdvertisePagerAdapter(context);
				advertiseAdapter.setAdvertisements(advertisements);
				advertisePager.setAdapter(advertiseAdapter);
				if (advertisements.size() > 1) {
					advertisePager.startAutoScroll();
				}
				bannerPlaceholder.setVisibility(View.GONE);
			}

			// No advertisements leave the placeholder shown and the pager without an adapter.
			@Override
			public void onNoData() {
			}

		});
	}
	
	TextView keywordText;
  
	/**
	 * 获得查询条件并将条件应用到当前Fragment
	 * @param f
	 */
	private void applyArguments(ScheduleListFragment f){
		// The child value must parse as an int, or Integer.parseInt throws NumberFormatException.
		// Both callers pass this fragment itself as f.
		if(filterArgs == null) return;
		
		if(filterArgs.containsKey("professional")){
			f.setProfessional(filterArgs.get("professional").toString());
		}
		if(filterArgs.containsKey("symptom")){
			f.setSymptom(filterArgs.get("symptom").toString());
		}
		if(filterArgs.containsKey("child")){
			f.setChild(Integer.parseInt(filterArgs.get("child").toString()));
		}
	}

}
