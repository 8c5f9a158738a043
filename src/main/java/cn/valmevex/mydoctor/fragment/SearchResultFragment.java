/*
 * Shows mixed search results (hospitals, doctors, professionals) that the caller pushes in through
 * setResults; the loader is built for "/search" so that reloadList can ask it again. The cell
 * class depends on the type given to setType. A trailing YGSearchMore row is drawn by one shared
 * SearchMoreCell that carries the keyword, type and coordinates. A receiver is registered in
 * onCreate and unregistered in onDestroy, but its callbacks do nothing. updateDoctor and
 * updateHospital replace the first loaded row that has the same entity type and id.
 */
package cn.valmevex.mydoctor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.DoctorResultCell;
import cn.valmevex.mydoctor.cell.HospitalResultCell;
import cn.valmevex.mydoctor.cell.ProfessionalResultCell;
import cn.valmevex.mydoctor.cell.SearchMoreCell;
import cn.valmevex.mydoctor.framework.CellTypeRegistry;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.framework.HospitalListLoader;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SimpleListFragment;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGProfessional;
import cn.valmevex.mydoctor.model.YGSearchMore;
import cn.valmevex.mydoctor.receiver.DataReceiver;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SearchResultFragment extends SimpleListFragment<Entity> {
	private Activity activity;
	private Context context;
	private double latitude;
	private double longitude;
	private String keyword;

	private String type;
	private SearchMoreCell searchMoreCell;

	public SearchResultFragment() {
		// Unlike the schedule list, no swipe container id is passed.
		super(R.layout.fragment_search, R.id.lv_health_info, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		context = getActivity();
		listLoader = new HospitalListLoader(this, "/search");
		// 注册BroadcastReceiver
		IntentFilter filter = new IntentFilter();
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction("data_refresh_action");
		getActivity().registerReceiver(dataReceiver, filter);
		searchMoreCell = new SearchMoreCell(activity);
	}
	
	@Override
	protected void registerCells(CellTypeRegistry registry) {
		registry.registerCell(YGHospital.class, R.layout.cell_hospital_search);
		registry.registerCell(YGDoctor.class, R.layout.cell_doctor);
		registry.registerCell(YGProfessional.class, R.layout.cell_professional);
		registry.registerCell(YGSearchMore.class, R.layout.cell_search_more);
	}

	@Override
	protected ListViewCell createCell(Class modelClass) {
		// The shared search-more cell is used only once setResults has stored a non-empty keyword.
		// Otherwise the cell follows type, and any type other than hospital, doctor or
		// professional yields null.
		if (modelClass == YGSearchMore.class && !TextUtils.isEmpty(keyword)) {
			return searchMoreCell;
		}

		if ("hospital".equals(type)) {
			return new HospitalResultCell(context);
		} else if ("doctor".equals(type)) {
			return new DoctorResultCell(context);
		} else if ("professional".equals(type)) {
			return new ProfessionalResultCell(context);
		} else {
			return null;
		}
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 设置搜索结果，不少于3条时在末尾追加“更多”项
	 */
	public void setResults(List results, String keyword, double latitude, double longitude) {
		// For example, 3 results store the keyword and coordinates, update the more cell and
		// append a YGSearchMore, giving 4 rows. Two results are shown as they are and keep the
		// earlier keyword. The caller's own list gains the extra item, and setType should come
		// first so the more cell gets the type.
		if (results != null && results.size() >= 3) {
			this.keyword = keyword;
			this.latitude = latitude;
			this.longitude = longitude;
			if (searchMoreCell != null) {
				searchMoreCell.updateData2(this.keyword, this.type, this.latitude, this.longitude);
			}
			results.add(new YGSearchMore());
		}
	 listLoader.setData(results, true);
	}

	/**
	 * 刷新: listLoader.reload();
	 */
	public void reloadList() {
		listLoader.reload();
	}

	public DataReceiver dataReceiver = new DataReceiver() {
		@Override
		public void onReceive(String entityType, String json) {

		}

		@Override
		protected void onRemoved(int status, String entityType, String data) {

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchResultFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchResultFragment");
	}
	
	public void updateDoctor(YGDoctor doctor){
		if(doctor == null) return;
		for (int i = 0; i < listLoader.getCount(); i++) {
			Entity entity = listLoader.getItem(i);
			// Stops at the first row whose entity type and id both match.
			if (entity.getEntityType() == doctor.getEntityType()) {
				if (entity.id.equals(doctor.id)) {
					listLoader.setItem(i, doctor);
					break;
				}
			}
		}
	}
	
	public void updateHospital(YGHospital hospital){
		if(hospital == null) return;
		for (int i = 0; i < listLoader.getCount(); i++) {
			Entity entity = listLoader.getItem(i);
			if (entity.getEntityType() == hospital.getEntityType()) {
				if (entity.id.equals(hospital.id)) {
					listLoader.setItem(i, hospital);
					break;
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		if(dataReceiver != null){
			getActivity().unregisterReceiver(dataReceiver);
		}
		dataReceiver = null;
		super.onDestroy();
	}
}
