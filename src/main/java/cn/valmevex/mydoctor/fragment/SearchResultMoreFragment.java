/*
 * Pages through the full list of one result type from "/search". The request params are query "q",
 * "type", latitude and longitude. setType both adds the request param and keeps the type locally
 * to choose the cell class. createCell returns null until the type is hospital, doctor or
 * professional. A fling of the list hides the soft keyboard.
 */
package cn.valmevex.mydoctor.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.DoctorResultCell;
import cn.valmevex.mydoctor.cell.HospitalResultCell;
import cn.valmevex.mydoctor.cell.ProfessionalResultCell;
import cn.valmevex.mydoctor.framework.CellTypeRegistry;
import cn.valmevex.mydoctor.framework.Entity;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SimpleListFragment;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGProfessional;

import com.umeng.analytics.MobclickAgent;

public class SearchResultMoreFragment extends SimpleListFragment<Entity> {
	private Activity activity;
	private Context context;

	private String type;

	/**
	 * Parameter names for the coordinates, shared by every instance.
	 */
	private static String latitudeKey = "latitude";
	private static String longitudeKey = "longitude";

	public SearchResultMoreFragment() {
		super(R.layout.list_loading_page_empty, R.id.listView, R.id.swipe_container, true,
				"/search");
	}

	public static SearchResultMoreFragment newInstance() {
		return new SearchResultMoreFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		context = getActivity();
	}
	
	@Override
	protected void registerCells(CellTypeRegistry registry) {
		registry.registerCell(YGHospital.class, R.layout.cell_hospital_search);
		registry.registerCell(YGDoctor.class, R.layout.cell_doctor);
		registry.registerCell(YGProfessional.class, R.layout.cell_professional);
	}

	@Override
	protected ListViewCell createCell(Class modelClass) {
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

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Hides the keyboard only on a fling; slow touch scrolling leaves it open.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			hideKeyboard();
		}
	}

	public void setQuery(String query) {
		putParam("q", query);
	}

	/**
	 * type: 结果类型 hospital, doctor, professional,
	 */
	public void setType(String type) {
		// For example, "doctor" is sent as the param, and each later row is drawn as a
		// DoctorResultCell.
		putParam("type", type);
		this.type = type;
	}

	public void setLatitude(double latitude) {
		// Sent as the double's string form, e.g. 31.23 becomes "31.23".
		putParam(latitudeKey, latitude + "");
	}

	public void setLongitude(double longitude) {
		putParam(longitudeKey, longitude + "");
	}

	private void hideKeyboard() {
		// With no focused view there is no window token, and the keyboard is left as it is.
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchResultMoreFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchResultMoreFragment");
	}
}
