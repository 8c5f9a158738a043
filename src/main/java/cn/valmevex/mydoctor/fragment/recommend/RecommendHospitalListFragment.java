/*
 * Shows a list of hospitals fetched from the search path, filtered by query parameters built from
 * the fragment's arguments, the stored location and insurance choices. onCreate turns the
 * arguments into "professional" and "type" params and registers a receiver for updated hospitals,
 * then calls super. onHospitalsLoaded, run after a load, feeds the total count into
 * updateHeaderText. A header above the list stacks an advertisement pager over a
 * professional/count block. The insurance callbacks and resetFilters rewrite params and then
 * refresh, while broadcasts replace matching rows in place.
 */
package cn.valmevex.mydoctor.fragment.recommend;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;
import cn.valmevex.mydoctor.cell.recommend.RecommendHospitalCell;
import cn.valmevex.mydoctor.config.ServerConfig;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.framework.SpecialListFragment;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGProfessional;
import cn.valmevex.mydoctor.receiver.DataReceiver;
import cn.valmevex.mydoctor.utils.AdvertisementManager;
import cn.valmevex.mydoctor.utils.RecommendSortByUtils;
import cn.valmevex.mydoctor.view.widget.AdvertiseViewPager;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

import org.json.JSONObject;

public class RecommendHospitalListFragment extends SpecialListFragment<YGHospital> implements InsuranceSelectionListener {

	/**
	 * onCreate reads values from getArguments() without a null check, so callers must pass a
	 * non-null Bundle holding the keys read there.
	 */
	public static RecommendHospitalListFragment newInstance(Bundle args) {
		RecommendHospitalListFragment fragment = new RecommendHospitalListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public RecommendHospitalListFragment() {
		super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true);
	}

	/**
	 * These values come from the arguments and are kept so that applyInitialFilters can rebuild
	 * the same filters when resetFilters runs later.
	 */
	private String professionalName;
	private String personType;
	private String recommendType;
	private YGProfessional professional;
	private List<YGProfessional> professionalList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		personType = arguments.getString("person_type_key");
		recommendType = arguments.getString("recommend_type");
		professional = arguments.getParcelable("professional_key");
		professionalList = arguments.getParcelableArrayList("professional_list_key");
		professionalName = arguments.getString("professional_total_name_key");

		// The filter params are put before super.onCreate runs, so they are already set for
		// anything the base class does there.
		applyInitialFilters();

		// 添加type
		addTypeFilter();

		entityAdapter = new SpecialListFragment.EntityAdapter(ServerConfig.SearchConfig.searchPath);

		IntentFilter intentFilter = new IntentFilter();
		// Integer.MAX_VALUE gives this receiver the highest priority when an ordered broadcast is
		// delivered.
		intentFilter.setPriority(Integer.MAX_VALUE);
		intentFilter.addAction("data_refresh_action");
		// From API 33 a receiver registered at runtime must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(dataReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(dataReceiver, intentFilter);
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void registerCells(EntityListAdapter.ViewTypes viewTypes) {
		viewTypes.addType(YGHospital.class, R.layout.c_recommend_hospital);
	}

	@Override
	protected ListViewCell createCell(@SuppressWarnings("rawtypes")Class viewType) {
		return new RecommendHospitalCell(context);
	}

	// 加载完成后回来执行
	@Override
	public void onHospitalsLoaded(List<YGHospital> hospitalList) {
		// The total is read from the first row. A null or empty page leaves the previous count in
		// place, but the header is still redrawn.
		if (hospitalList != null && hospitalList.size() > 0) {
			allHospitalCount = hospitalList.get(0).allHospitalCount;
		}
		updateHeaderText();
	}

	public void addTypeFilter() {
		putParam("type", "hospital");
	}

	public void setLatitude(double latitude) {
		putParam("latitude", String.valueOf(latitude));
	}

	public void setLongitude(double longitude) {
		putParam("longitude", String.valueOf(longitude));
	}

	public void setInsurancePlan(String plan) {
		putParam("insurancePlan", plan);
	}

	public void setInsuranceItem(String item) {
		putParam("insuranceItem", item);
	}

	public void setProfessionalId(String professionalId) {
		putParam("professional", professionalId);
	}

	/**
	 * This writes the same "professional" key as setProfessionalId, so whichever runs last wins.
	 * In applyInitialFilters the person-type code is written first and is overwritten when an id
	 * or id list is present.
	 */
	public void setProfessionalCode(String professionalCode) {
		putParam("professional", professionalCode);
	}

	/**
	 * Ids are joined with commas, and a comma is added even after a null or empty entry. For
	 * example, [A, null, C] gives "A,,C", and an empty list gives "".
	 */
	public void setProfessionIds(List<YGProfessional> professionals) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < professionals.size(); i++) {
			YGProfessional professional = professionals.get(i);
			if (professional != null) {
				if (!StringUtils2.isNullOrEmpty(professional.id)) {
					ids.append(professional.id);
				}
			}
			if (i < professionals.size() - 1) {
				ids.append(",");
			}
		}

		putParam("professional", ids.toString());
	}

	public void setSort(String sort) {
		putParam("sort", sort);
	}
	
	/**
	 * The coordinates are applied only when both strings parse and neither value is 0. A latitude
	 * of "0" skips both params. A parse failure is logged, and nothing is set because both setters
	 * run only after both values have parsed.
	 */
	public void applyCoordinates() {
		String latitudeString = LocationHelper.getLatitude(context);
		String longitudeString = LocationHelper.getLongitude(context); 
		
		if (!StringUtils2.isNullOrEmpty(latitudeString) && !StringUtils2.isNullOrEmpty(longitudeString)) {
			try {
				double latitude = Double.valueOf(latitudeString);
				double longitude = Double.valueOf(longitudeString);
				if(latitude != 0 && longitude != 0){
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

	/**
	 * This is a linear scan matching on entity type and id. Only the first match is replaced. If
	 * no row matches, or the argument is null, the list stays as it is.
	 */
	public void updateHospital(YGHospital updateHospital) {
		if (updateHospital != null) {
			for (int index = 0; index < entityAdapter.getCount(); index++) {
				Entity entity = entityAdapter.getEntity(index);
				if (entity.getEntityType() == updateHospital.getEntityType() && entity.id.equals(updateHospital.id)) {
					entityAdapter.replaceEntity(index, updateHospital);
					break;
				}
			}
		}
	}

	public void removeParam(String key) {
		clearParam(key);
	}

    /**
     * Only "Hospital" payloads are acted on. The data is parsed as JSON into a YGHospital and
     * passed to updateHospital. Parse or mapping errors are logged and ignored.
     */
    public DataReceiver dataReceiver = new DataReceiver() {
        @Override
        protected void onRemoved(int clickNum, String entityType, String json) {
        }

        @Override
        protected void onAdded(int clickNum, String entityType, String json) {

        }

        @Override
        public void onReceive(String entityName, String data) {
            if (entityName.equals("Hospital")) {
                try {
                    JSONObject json = new JSONObject(data);

                    YGHospital hospital = JsonEntityMapper.jsonToEntity(json, YGHospital.class);
                    updateHospital(hospital);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

	@Override
	public void onDestroy() {
		// The field is cleared after unregistering, so a later call to onDestroy skips the
		// unregister.
		if (dataReceiver != null) getActivity().unregisterReceiver(dataReceiver);
		dataReceiver = null;

		super.onDestroy();
	}

	// header view
	private LinearLayout headerContainer;
	View headerView;

	TextView professionalNameView;
	TextView recommendCountView;
	View headerDivider;

	AdvertiseViewPager advertiseViewPager;
	View advertiseView;
	View belowAdvertiseDivider;
	private AdvertisePagerAdapter pagerAdapter;

	private int allHospitalCount;

	@Override
	public View createHeaderView() {
		// The advertisement view is added before the professional header, and the vertical
		// orientation stacks them top to bottom.
		headerContainer = new LinearLayout(context);
		AbsListView.LayoutParams contentParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		headerContainer.setLayoutParams(contentParam);

		View adView = createAdvertiseView();
		if (adView != null) headerContainer.addView(adView);

		View professionalHeaderView = createProfessionalHeader();
		if (professionalHeaderView != null) {
			LinearLayout.LayoutParams professionalParam = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			headerContainer.addView(professionalHeaderView, professionalParam);
		}

		headerContainer.setOrientation(LinearLayout.VERTICAL);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		return headerContainer;
	}

	public View createAdvertiseView() {
		advertiseView = inflater.inflate(R.layout.inflate_advertise_view, null);
		advertiseViewPager = (AdvertiseViewPager) advertiseView.findViewById(R.id.avp_advertise);
		belowAdvertiseDivider = advertiseView.findViewById(R.id.v_below_advertise);
		// The pager is sized to a 25:8 ratio.
		advertiseViewPager.setRatio(25, 8);
		loadAdvertisements();
		return advertiseView;
	}

	private void loadAdvertisements() {
		// Both callbacks post their work with runOnUiThread before touching views, and this
		// requires context to be an Activity. The pager adapter is created once and reused on
		// later loads. Auto-scroll starts only when there is more than one advertisement.
		AdvertisementManager.loadAdvertisements(2, "", new AdvertisementManager.LoadCallback() {
			@Override public void onDataLoaded(final List<YGAdvertisement> advertisements) {
				((android.app.Activity) context).runOnUiThread(new Runnable() {
					@Override public void run() {
						if (pagerAdapter == null) pagerAdapter = new AdvertisePagerAdapter(getActivity());

						pagerAdapter.setAdvertisements(advertisements);
						advertiseViewPager.setAdapter(pagerAdapter);

						advertiseView.setVisibility(View.VISIBLE);
						advertiseViewPager.setVisibility(View.VISIBLE);
						belowAdvertiseDivider.setVisibility(View.VISIBLE);
						if (advertisements.size() > 1) advertiseViewPager.startAutoScroll();
					}
				});
			}
			@Override public void onNoData() {
				((android.app.Activity) context).runOnUiThread(new Runnable() {
					@Override public void run() {
						advertiseView.setVisibility(View.GONE);
						advertiseViewPager.setVisibility(View.GONE);
						belowAdvertiseDivider.setVisibility(View.GONE);
					}
				});
			}
		});
	}

	private View createProfessionalHeader() {
		headerView = inflater.inflate(R.layout.recommend_header_inflate_professional, null);

		professionalNameView = (TextView) headerView.findViewById(R.id.tv_professional_name);

		headerDivider = headerView.findViewById(R.id.v_divider);

		// 暂无符合的信息，尝试...，搜索到的数量
		recommendCountView = (TextView) headerView.findViewById(R.id.tv_recommend_count);

		// The block stays hidden until updateHeaderText decides whether it has anything to show.
		headerView.setVisibility(View.GONE);
		return headerView;
	}

	/**
	 * This requires createProfessionalHeader to have run first. Example cases: a name with a count
	 * of 5 shows the name line, count text with the professional-info suffix, and the divider. No
	 * name with a count of 5 shows count text with an empty suffix and no divider. A name with a
	 * count of 0 shows the fallback description. With neither, the whole header is hidden.
	 */
	private void updateHeaderText() {
		boolean isVisible = false;

		String professionaldescription = "";

		if (!StringUtils2.isNullOrEmpty(professionalName)) {
			isVisible = true;
			professionalNameView.setVisibility(View.VISIBLE);

			professionaldescription = context.getResources().getString(R.string.recommend_list_header_professional_info);
			professionalNameView.setText(String.format(context.getResources().getString(R.string.recommend_list_header_professional_name), professionalName));
		} else {
			professionalNameView.setVisibility(View.GONE);
		}

		if (allHospitalCount > 0) {
			isVisible = true;
			String recommendDesc = context.getResources().getString(R.string.recommend_list_header_hospital, allHospitalCount, professionaldescription);
			recommendCountView.setText(recommendDesc);

			recommendCountView.setVisibility(View.VISIBLE);
			if (StringUtils2.isNullOrEmpty(professionalName)) {
				headerDivider.setVisibility(View.GONE);
			} else {
				headerDivider.setVisibility(View.VISIBLE);
			}
		} else {
			if (!StringUtils2.isNullOrEmpty(professionalName)) {
				isVisible = true;
				String recommendDesc = context.getResources().getString(R.string.recommend_list_header_professional_desc);
				recommendCountView.setText(recommendDesc);

				recommendCountView.setVisibility(View.VISIBLE);
				headerDivider.setVisibility(View.VISIBLE);
			} else {
				recommendCountView.setVisibility(View.GONE);
				headerDivider.setVisibility(View.GONE);
			}
		}

		headerView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	private void applyInitialFilters() {
		if (!StringUtils2.isNullOrEmpty(personType)) setProfessionalCode(personType);
		// Symptom recommendations that have a non-empty list use the joined id list. Otherwise the
		// single professional id is used if present. Either one replaces the person-type code
		// under the same key.
		if (!StringUtils2.isNullOrEmpty(recommendType) && recommendType.equals("recommend_type_symptom") && professionalList != null && professionalList.size() > 0) {
			setProfessionIds(professionalList);
		} else if (professional != null && !StringUtils2.isNullOrEmpty(professional.id)) {
			setProfessionalId(professional.id);
		}

		// This fragment is passed in as the InsuranceSelectionListener, whose three callbacks
		// below set the insurance params.
		RecommendSortByUtils.notifyInsuranceSelection(getActivity(), this);
	}

	/**
	 * The plan and the item are kept mutually exclusive: each callback removes the other key
	 * before setting its own. A refresh happens only when isRefresh is true.
	 */
	@Override public void onClear(boolean isRefresh) {
		removeParam("insurancePlan");
		removeParam("insuranceItem");
		if (isRefresh) refresh();
	}

	@Override public void onItemSelected(String insuranceItem, boolean isRefresh) {
		removeParam("insurancePlan");
		setInsuranceItem(insuranceItem);
		if (isRefresh) refresh();
	}

	@Override public void onPlanSelected(String insurancePlan, boolean isRefresh) {
		removeParam("insuranceItem");
		setInsurancePlan(insurancePlan);
		if (isRefresh) refresh();
	}

	/**
	 * The coordinates are re-read and applied each time, before the base class prepares its empty
	 * state.
	 */
	@Override protected void prepareEmptyState() {
		applyCoordinates();

		super.prepareEmptyState();

		// The click does something only when this fragment is hosted in a
		// RecommendHospitalFragment. It refreshes the parent's children first, then resets this
		// list's own filters.
		setEmptyState(R.string.find_doctor_no_result_title, R.string.find_doctor_no_result_content, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Fragment parentFragment = getParentFragment();
				if (parentFragment instanceof RecommendHospitalFragment) {
                    ((RecommendHospitalFragment)parentFragment).refreshChildren();
					resetFilters();
				}
			}
		});
	}

	/**
	 * This clears every filter key the class writes except "type" and the coordinates. It then
	 * reapplies the argument-based filters and refreshes. "professional" is removed first so that
	 * no stale id survives when the arguments produce none.
	 */
	public void resetFilters() {
		removeParam("insuranceItem");
		removeParam("insurancePlan");

		removeParam("professional");
		removeParam("sort");

		applyInitialFilters();
		refresh();
	}
}
