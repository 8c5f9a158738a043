/*
 * Shows a swipe-refresh list of one department's doctors, with an advertisement banner above the
 * list. The department and hospital ids come from the arguments set by newInstance and are read in
 * onCreate, which builds the list adapter from a path containing the department id. The hospital
 * id is passed to every doctor cell. A receiver registered on the activity in onCreate, and
 * unregistered in onDestroy, takes broadcast doctor JSON and swaps the matching row in place.
 * Advertisements load through a callback that moves onto the UI thread before showing or hiding
 * the banner views.
 */
package cn.valmevex.mydoctor.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.AdvertisePagerAdapter;
import cn.valmevex.mydoctor.cell.DoctorListCell;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SimpleListFragment;
import cn.valmevex.mydoctor.model.YGAdvertisement;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.receiver.DataReceiver;
import cn.valmevex.mydoctor.utils.AdvertisementManager;
import cn.valmevex.mydoctor.view.widget.AdvertiseViewPager;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.util.List;

public class DoctorListFragment extends SimpleListFragment<YGDoctor> {

	private String departmentId;
	private String hospitalId;
	AdvertiseViewPager advertiseViewPager;
	View advertiseView;
	View belowAdvertiseView;

	private AdvertisePagerAdapter advertisePagerAdapter;

	public DataReceiver dataReceiver = new DataReceiver() {
		
		@Override
		protected void onRemoved(int clickNum, String entityType, String json) {
		}
		
		@Override
		protected void onAdded(int clickNum, String entityType,
				String json) {
		}
		
		@Override
		public void onReceive(String entityType, String json) {
			// Only the "Doctor" entity type is handled. If the JSON fails to parse, the stack
			// trace is printed and the list stays unchanged.
			if (entityType.equals("Doctor")) {
				try {
					YGDoctor ygDoctor = JsonEntityMapper.jsonToEntity(
							new JSONObject(json), YGDoctor.class);
					updateDoctor(ygDoctor);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	public DoctorListFragment() {
		super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent,
				R.id.lv_data, true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// The department id must be non-null, because replace below throws on a null replacement.
		// For example, "12" yields "/department/12/doctors".
		departmentId = bundle.getString("departmentID");
		setDepartmentId(departmentId);
		hospitalId = bundle.getString("hospitalID");

		String doctorsPath = "/department/:id/doctors";
		doctorsPath = doctorsPath.replace(":id", departmentId);
		entityAdapter = new EntityAdapter(
				doctorsPath);

		IntentFilter filter = new IntentFilter();
		// The highest priority puts this receiver first among ordered-broadcast receivers for the
		// action.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction("data_refresh_action");
		// From API 33, dynamically registered receivers need an export flag. RECEIVER_NOT_EXPORTED
		// keeps out broadcasts from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(dataReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(dataReceiver, filter);
		}
	}

	public static DoctorListFragment newInstance(String id, String hospitalId) {
		DoctorListFragment fragment = new DoctorListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("hospitalID", hospitalId);
		bundle.putString("departmentID", id);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void refreshList() {
		super.refreshList();
	}

	@Override
	protected void registerCellTypes(EntityListAdapter.ViewTypes viewTypes) {
		viewTypes.addType(YGDoctor.class, R.layout.c_doctor_list);
	}

	public void setDepartmentId(String id) {
		// The department id is also sent as the "department" parameter, alongside being embedded
		// in the adapter path.
		putParameter("department", id);
	}

	@Override
	protected ListViewCell createCell(Class viewType) {
		DoctorListCell cell = new DoctorListCell(getActivity());
		cell.setHospitalId(hospitalId);

		return cell;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DoctorListFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DoctorListFragment");
	}

	public void updateDoctor(YGDoctor doctor) {
		if (doctor != null) {
			// A linear scan that replaces only the first row whose entity type and id both match.
			// Rows with no match are left as they are, and the new doctor is not added.
			for (int i = 0; i < entityAdapter.getCount(); i++) {
				Entity entity = entityAdapter.getEntity(i);
				if (entity.getEntityType() == doctor.getEntityType()
						&& entity.id.equals(doctor.id)) {
					entityAdapter.replaceEntity(i, doctor);
					break;
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// The receiver is removed from the same activity it was registered on. The field is
		// cleared afterwards, so the null check skips unregistering on a repeated call.
		if (dataReceiver != null) {
			getActivity().unregisterReceiver(dataReceiver);
		}
		dataReceiver = null;
		super.onDestroy();
	}
	
	@Override
	public View createAdvertiseView() {
		advertiseView = inflater.inflate(R.layout.inflate_advertise_view, null);
		advertiseViewPager = (AdvertiseViewPager) advertiseView.findViewById(R.id.avp_advertise);
		belowAdvertiseView = advertiseView.findViewById(R.id.v_below_advertise);
		// For example, a width of 1000 px gives a height of 320 px.
		advertiseViewPager.setRatio(25, 8);    // 设置宽高比例
		loadAdvertisements();
		return advertiseView;
	}
	
	private void loadAdvertisements() {
		AdvertisementManager.loadAdvertisements(14, departmentId, new AdvertisementManager.LoadCallback() {
			
			@Override
			public void onNoData() {
				// 一个广告都没有，要隐藏视图
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					advertiseView.setVisibility(View.GONE);
					advertiseViewPager.setVisibility(View.GONE);
					belowAdvertiseView.setVisibility(View.GONE);
					}
				});
			}
			
			@Override
			public void onDataLoaded(final List<YGAdvertisement> advertisements) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The pager adapter is created on the first load and reused afterwards, so
						// a later load only replaces its advertisements.
						if (advertisePagerAdapter == null) {
							advertisePagerAdapter = new AdvertisePagerAdapter(getActivity());
						}
						advertisePagerAdapter.setAdvertisements(advertisements);
						advertiseViewPager.setAdapter(advertisePagerAdapter);
						advertiseView.setVisibility(View.VISIBLE);
						advertiseViewPager.setVisibility(View.VISIBLE);
						belowAdvertiseView.setVisibility(View.VISIBLE);
						// Auto-scrolling starts only when there are two or more advertisements.
						if (advertisements.size() > 1) { // 轮播只有一个就不需要
							advertiseViewPager.startAutoScroll();
						}						
					}
				});
			}
		});
		
	}

}
