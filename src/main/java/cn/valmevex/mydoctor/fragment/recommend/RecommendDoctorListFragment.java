/*
 * Shows a refreshable list of recommended doctors, with an advertisement pager and a
 * department/count header above the rows. onCreate turns the fragment arguments into query
 * parameters, and later calls from the parent fragment, location lookup and insurance selection
 * add or clear more parameters before refresh reloads. Each load hands the doctors to
 * onDataLoaded, which takes the total count from the first row and redraws the header. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, swaps a listed doctor for the
 * updated copy carried in a "data_refresh_action" broadcast.
 */
package cn.valmevex.mydoctor.fragment.recommend;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;
import cn.valmevex.mydoctor.cell.recommend.RecommendDoctorCell;
import cn.valmevex.mydoctor.config.ServerConfig.SearchConfig;
import cn.valmevex.mydoctor.framework.CellTypeRegistry;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.framework.SpecialListFragment;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGProfessional;
import cn.valmevex.mydoctor.receiver.DataReceiver;
import cn.valmevex.mydoctor.utils.AdvertisementManager;
import cn.valmevex.mydoctor.utils.RecommendSortByUtils;
import cn.valmevex.mydoctor.view.widget.AdvertiseViewPager;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

import org.json.JSONObject;

public class RecommendDoctorListFragment extends SpecialListFragment<YGDoctor> implements InsuranceSelectionListener {
	/**
	 * Read from the arguments and written as the "professional" parameter by applyInitialParams,
	 * so it acts as a department code.
	 */
	private String personType;
	private String recommendType;
	private YGProfessional professional;
	private List<YGProfessional> professionalList;
	/* 科室名称 */
	private String professionalName;
	/* 推荐医生数量 */
	private int doctorCount;

	private LinearLayout headerLayout;
	View advertiseView;
	AdvertiseViewPager advertiseViewPager;
	View belowAdvertiseView;
	/* 普通header */
	View headerView;
	/* 科室名称文字 */
	TextView professionalNameView;
	/* 分隔符 */
	View dividerView;
	/* 推荐医生数量 */
	TextView recommendCountView;

	/* 广告Adapter */
	private AdvertisePagerAdapter adPagerAdapter;

	/* 更新医生 */
	public DataReceiver dataReceiver = new DataReceiver() {
		// Add and remove notifications are ignored; only onReceive changes the list.
		@Override
		protected void onRemoved(int clickNum, String entityType, String json) { }

		@Override
		protected void onAdded(int clickNum, String entityType, String json) { }

		@Override
		public void onReceive(String entityType, String json) {
			// Other entity types are skipped; JSON that fails to parse is printed and dropped,
			// leaving the list as it was.
			if (entityType.equals("Doctor")) {
				try {
					YGDoctor model = JsonEntityMapper.jsonToEntity(new JSONObject(json), YGDoctor.class);
					updateItem(model);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	public RecommendDoctorListFragment() {
		super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true);
	}

	@Override
	protected void initEmptyView() {
		// Latitude and longitude parameters are set each time the empty view is built, before the
		// base class sets it up.
		applyLocation();
		super.initEmptyView();
		setEmptyView(R.string.find_doctor_no_result_title, R.string.find_hospital_no_result_content, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment parent = getParentFragment();
				// The reset only runs inside a RecommendDoctorFragment parent, so the parent's
				// filter controls and this list's parameters are cleared together.
				if (parent instanceof RecommendDoctorFragment) {
					((RecommendDoctorFragment) parent).resetFilters();
					resetFilters();
				}
			}
		});
	}

	public void resetFilters() {
		clearParam("insuranceItem");
		clearParam("insurancePlan");
		clearParam("hospital");
		clearParam("professional");
		clearParam("sort");
		// After the five filter keys are removed, the argument-based department filter is put
		// back, so a reset returns to the initial department rather than to no department; type
		// and location parameters are untouched.
		applyInitialParams();
		refresh();
	}

	public static RecommendDoctorListFragment newInstance(Bundle args) {
		RecommendDoctorListFragment fragment = new RecommendDoctorListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		personType = args.getString("person_type_key");
		recommendType = args.getString("recommend_type");
		professional = args.getParcelable("professional_key");
		professionalList = args.getParcelableArrayList("professional_list_key");
		professionalName = args.getString("professional_total_name_key");

		// Parameters and the adapter are prepared before super.onCreate, so they are already in
		// place when the base class starts.
		applyInitialParams();
		// 设定type
		setTypeDoctor();
		// 创建列表adapter
		entityAdapter = new SpecialListFragment.EntityAdapter(SearchConfig.searchPath);
		// 广播
		IntentFilter filter = new IntentFilter();
		// The highest priority puts this receiver first among those registered for the action.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction("data_refresh_action");
		// Registered on the host activity; onDestroy must unregister it from the same activity.
		getActivity().registerReceiver(dataReceiver, filter);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void registerCells(CellTypeRegistry.ViewTypes types) {
		types.addType(YGDoctor.class, R.layout.c_recommend_doctor);
	}

	@Override
	protected ListViewCell createCell(Class t) {
		return new RecommendDoctorCell(getActivity());
	}

	@Override
	public void onDataLoaded(List<YGDoctor> models) {
		// Every row is taken to carry the same total, so only the first is read; a null or empty
		// page keeps the previous count but still redraws the header.
		if (models != null && models.size() > 0) {
			YGDoctor doctor = models.get(0);
			doctorCount = doctor.allDoctorCount;
		}
		updateHeaderVisibility();
	}

	/* 设定type */
	public void setTypeDoctor() {
		putParam("type", "doctor");
	}

	/* 设定纬度 */
	public void setLatitude(double latitude) {
		// Stored as text, e.g. 31.23 becomes "31.23".
		putParam("latitude", latitude + "");
	}

	/* 设定经度 */
	public void setLongitude(double longitude) {
		putParam("longitude", longitude + "");
	}

	/* 设定保险计划 */
	public void setInsurancePlan(String planId) {
		putParam("insurancePlan", planId);
	}

	/* 设定保险条目 */
	public void setInsuranceItem(String itemId) {
		putParam("insuranceItem", itemId);
	}

	/* 设定科室id */
	public void setProfessionalId(String professionalId) {
		// Shares the "professional" key with setProfessionalCode and setProfessions, so whichever
		// runs last wins.
		putParam("professional", professionalId);
	}

	/* 设定科室code */
	public void setProfessionalCode(String professionalCode) {
		putParam("professional", professionalCode);
	}

	/* 设定科室 */
	public void setProfessions(List<YGProfessional> professionals) {
		StringBuilder ids = new StringBuilder("");
		// Separators go between positions even when an entry is skipped, e.g. ids "1", null entry,
		// "3" give "1,,3"; an empty list gives "".
		for(int i=0;i<professionals.size();i++) {
			YGProfessional professional = professionals.get(i);
			if(professional != null && !StringUtils2.isNullOrEmpty(professional.id)) {
				ids.append(professional.id);
			}
			if(i < professionals.size()-1) ids.append(",");
		}
		putParam("professional", ids.toString());
	}

	/* 设定排序 */
	public void setSort(String sort) {
		putParam("sort", sort);
	}

	/* 设定医院 */
	public void setHospital(String hospitalId) {
		putParam("hospital", hospitalId);
	}

	/* 设置位置信息 */
	public void applyLocation() {
		String _latitude = LocationHelper.getLatitude(activity);
		String _longitude = LocationHelper.getLongitude(activity);
		// Missing values leave earlier coordinates in place; text that is not a number is caught
		// and printed.
		if (!StringUtils2.isNullOrEmpty(_latitude) && !StringUtils2.isNullOrEmpty(_longitude)) {
			try {
				double latitude = Double.valueOf(_latitude);
				double longitude = Double.valueOf(_longitude);
				// Coordinates are applied only for a positive latitude and a non-zero longitude;
				// otherwise nothing is set.
				if (latitude > 0 && longitude != 0.0) {
					setLatitude(latitude);
					setLongitude(longitude);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/* 更新医院 */
	public void updateHospitalItem(YGHospital model) {
		// Hospitals go through the same replacement as doctors, matched by entity type and id.
		updateItem(model);
	}

	/* 更新医生或医院 */
	private void updateItem(Entity model) {
		if (model != null) {
			// Linear scan; only the first row with the same entity type and id is replaced, and a
			// model with no match is ignored.
			for (int i = 0; i < entityAdapter.getCount(); ++i) {
				Entity item = entityAdapter.getEntity(i);
				if (item.getEntityType() == model.getEntityType() && item.id.equals(model.id)) {
					entityAdapter.replaceEntity(i, model);
					break;
				}
			}
		}
	}

	/* 清楚参数 */
	public void clearParam(String key) {
		removeParam(key);
	}

	@Override
	public void onDestroy() {
		// The null check and the reset keep a second onDestroy from unregistering again.
		if (dataReceiver != null) {
			getActivity().unregisterReceiver(dataReceiver);
		}
		dataReceiver = null;
		super.onDestroy();
	}

	/* 创建类型的header */
	@Override
	public View createHeaderView() {
		headerLayout = new LinearLayout(activity);
		AbsListView.LayoutParams headerlp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		headerLayout.setLayoutParams(headerlp);

		// Header rows stack vertically: the advertisement block first, then the department header.
		View adview = createAdvertiseView();
		if (adview != null) {
			headerLayout.addView(adview);
		}
		View professionView = createProfessionalHeader();
		if (professionView != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			headerLayout.addView(professionView, lp);
		}

		headerLayout.setOrientation(LinearLayout.VERTICAL);
		return headerLayout;
	}

	/* 创建广告view */
	public View createAdvertiseView() {
		advertiseView = inflater.inflate(R.layout.inflate_advertise_view, null);
		advertiseViewPager = (AdvertiseViewPager) advertiseView.findViewById(R.id.avp_advertise);
		belowAdvertiseView = advertiseView.findViewById(R.id.v_below_advertise);
		// Sets the pager to a 25:8 aspect ratio; the ads are requested as soon as the view is
		// inflated.
		advertiseViewPager.setRatio(25, 8);
		loadAdvertises();
		return advertiseView;
	}

	/* 加载广告 */
	private void loadAdvertises() {
		AdvertisementManager.loadAdvertisements(8, "",
				new AdvertisementManager.LoadCallback() {
					@Override
					public void onDataLoaded(final List<YGAdvertisement> models) {
						// Callback results are applied through runOnUiThread, so the views are
						// only changed on the UI thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// One adapter is made once and reused; later loads only swap its
								// advertisements.
								if (adPagerAdapter == null) {
									adPagerAdapter = new AdvertisePagerAdapter(getActivity());
								}
								adPagerAdapter.setAdvertisements(models);
								advertiseViewPager.setAdapter(adPagerAdapter);
								advertiseView.setVisibility(View.VISIBLE);
								advertiseViewPager.setVisibility(View.VISIBLE);
								belowAdvertiseView.setVisibility(View.VISIBLE);
								// Auto-scroll starts only when there is more than one
								// advertisement to cycle through.
								if(models.size() > 1) advertiseViewPager.startAutoScroll();
							}
						});
					}

					@Override
					public void onNoData() {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// With no advertisements the whole block, pager and spacer below
								// are hidden, so the header has no empty gap.
								advertiseView.setVisibility(View.GONE);
								advertiseViewPager.setVisibility(View.GONE);
								belowAdvertiseView.setVisibility(View.GONE);
							}
						});

					}
				});
	}

	/* 科室列表header */
	private View createProfessionalHeader() {
		headerView = inflater.inflate(R.layout.recommend_header_inflate_professional, null);
		professionalNameView = (TextView) headerView.findViewById(R.id.tv_professional_name);
		dividerView = headerView.findViewById(R.id.v_divider);
		recommendCountView = (TextView) headerView.findViewById(R.id.tv_recommend_count);
		// Hidden until the first onDataLoaded calls updateHeaderVisibility.
		headerView.setVisibility(View.GONE);
		return headerView;
	}

	/* 显示创建header */
	private void updateHeaderVisibility() {
		// The header shows when there is a professional name, a positive count, or both. The
		// divider shows only when a name is present. professionalInfo stays "" without a name, so
		// the count text then gets an empty suffix.
		boolean visible = false;
		String professionalInfo = "";
		if (!StringUtils2.isNullOrEmpty(professionalName)) {
			visible = true;
			professionalNameView.setVisibility(View.VISIBLE);
			professionalInfo = activity.getResources().getString(R.string.recommend_list_header_professional_info);
			professionalNameView.setText(String.format(activity.getResources().getString(R.string.recommend_list_header_professional_name), professionalName));
		} else {
			professionalNameView.setVisibility(View.GONE);
		}

		if (doctorCount > 0) {
			visible = true;
			String countStr = activity.getResources().getString(R.string.recommend_list_header_doctor, doctorCount, professionalInfo);
			recommendCountView.setText(countStr);
			recommendCountView.setVisibility(View.VISIBLE);
			if (StringUtils2.isNullOrEmpty(professionalName)) {
				dividerView.setVisibility(View.GONE);
			} else {
				dividerView.setVisibility(View.VISIBLE);
			}
		} else {
			if (!StringUtils2.isNullOrEmpty(professionalName)) {
				visible = true;
				// A department name with no count shows a fixed description in the count slot,
				// with the divider still shown.
				String countStr = activity.getResources().getString(R.string.recommend_list_header_professional_desc);
				recommendCountView.setText(countStr);
				recommendCountView.setVisibility(View.VISIBLE);
				dividerView.setVisibility(View.VISIBLE);
			} else {
				recommendCountView.setVisibility(View.GONE);
				dividerView.setVisibility(View.GONE);
			}
		}

		headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/* 处理传递过来的参数 */
	private void applyInitialParams() {
		// personType writes "professional" first; a symptom list or a professional id below
		// overwrites it, so the code survives only when neither applies.
		if (!StringUtils2.isNullOrEmpty(personType)) {
			setProfessionalCode(personType);
		}
		// The department list is used only for the "recommend_type_symptom" type with a non-empty
		// list; otherwise a single professional with an id is used.
		if (!StringUtils2.isNullOrEmpty(recommendType) && recommendType.equals("recommend_type_symptom")
				&& professionalList != null && professionalList.size() > 0) {
			setProfessions(professionalList);
		} else {
			if (professional != null && !StringUtils2.isNullOrEmpty(professional.id)) {
				setProfessionalId(professional.id);
			}
		}
		// Passes this fragment to RecommendSortByUtils as the InsuranceSelectionListener, so the
		// current insurance choice reaches the callbacks below.
		RecommendSortByUtils.notifyInsuranceSelection(getActivity(), this);
	}

	/* 带参数方式 */
	@Override
	public void onClear(boolean isrefresh) {
		// Drops both insurance filters; the list reloads only when isrefresh is true.
		clearParam("insurancePlan");
		clearParam("insuranceItem");
		if (isrefresh) {
			refresh();
		}
	}

	@Override
	public void onItemSelected(String itemId, boolean isrefresh) {
		// Item and plan filters exclude each other: choosing an item removes any plan.
		clearParam("insurancePlan");
		setInsuranceItem(itemId);
		if (isrefresh) {
			refresh();
		}
	}

	@Override
	public void onPlanSelected(String planId, boolean isrefresh) {
		// Choosing a plan removes any item filter, the mirror of onItemSelected.
		clearParam("insuranceItem");
		setInsurancePlan(planId);
		if (isrefresh) {
			refresh();
		}
	}

}
