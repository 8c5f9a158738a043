/*
 * Builds the doctor-booking entry screen. initData binds the search box, the "more symptoms" link
 * and the two recommend-list entries to this activity's onClick, and initListeners starts two API
 * requests, one for hot symptoms and one for hot professionals. Each response handler stores its
 * list in a field and posts a render step to the UI thread. That step either fills the FlowLayout
 * with symptom chips or attaches an adapter to the GridView. Every click records an analytics
 * event with both MobclickAgent and StatService, reusing the one eventParams map, and then opens a
 * search, selection or recommendation screen.
 */
package cn.valmevex.mydoctor.activity.doctor;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.recommend.RecommendDoctorActivity;
import cn.valmevex.mydoctor.activity.recommend.RecommendDoctorHospitalActivity;
import cn.valmevex.mydoctor.activity.recommend.RecommendHospitalActivity;
import cn.valmevex.mydoctor.activity.register.ProfessionalActivity;
import cn.valmevex.mydoctor.activity.register.SelectSymptomActivity;
import cn.valmevex.mydoctor.activity.search.SearchingActivity;
import cn.valmevex.mydoctor.adapter.ProfessionalAdapter3;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGProfessional;
import cn.valmevex.mydoctor.model.YGSymptom;
import cn.valmevex.mydoctor.utils.PersonTypeUtils;
import cn.valmevex.mydoctor.view.widget.FlowLayout;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 预约医生
 * 
 */
public class RegisterDoctorActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * hotSymptomLayout and professionalGrid are looked up in initData and used later by the
	 * network callbacks, so both must be assigned before any response is rendered.
	 */
	private FlowLayout hotSymptomLayout;
	private GridView professionalGrid;

	private List<YGSymptom> symptoms;
	List<YGProfessional> professions;
	private ProfessionalAdapter3 professionalAdapter;
	/**
	 * One map is shared by all click handlers. Each handler clears it before putting its keys, so
	 * pairs from an earlier event never leak into the next one.
	 */
	private HashMap<String,String> eventParams=new HashMap<String, String>();

	@Override
	protected int getLayoutId() {
		return R.layout.a_register_doctor;
	}

	@Override
	protected void initViews() {
		navigationBar.setTitle(getString(R.string.nav_title_register_doctor));
		navigationBar.hideLeftLayout();
		navigationBar.applyDefaultStyle();
	}

	@Override
	protected void initData() {
		TextView tvSearch = (TextView) findViewById(R.id.tv_search);
		LinearLayout symptomMore = (LinearLayout) findViewById(R.id.ll_symptom_more);
		hotSymptomLayout = (FlowLayout) findViewById(R.id.fl_hot_symptom);
		professionalGrid = (GridView) findViewById(R.id.gv_professional);
		LinearLayout recommendHospitalLayout = (LinearLayout) findViewById(R.id.ll_recommend_hospital);
		LinearLayout recommendDoctorLayout = (LinearLayout) findViewById(R.id.ll_recommend_doctor);

		tvSearch.setText(getString(R.string.recommend_list_search_all));

		tvSearch.setOnClickListener(this);
		symptomMore.setOnClickListener(this);
		recommendHospitalLayout.setOnClickListener(this);
		recommendDoctorLayout.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		// The two loads are separate requests, and either list can arrive first because each
		// render step reads only its own field.
		loadHotSymptoms();
		loadProfessionals();
	}
	
	/**
	 * 加载热门症状
	 */
	private void loadHotSymptoms() {
		RequestParams params = new RequestParams();
		new ApiRequest("/symptoms/hot", params,
				new HttpResponseHandler<List<YGSymptom>>() {

					@Override
					public void handleData(final List<YGSymptom> result) {
						if (result == null || result.size() < 0) {
							return;
						}

						// The list is stored in a field so that renderHotSymptoms, which takes no
						// argument, can read it later on the UI thread.
						symptoms = result;

						// View changes are posted to the UI thread because handleData may not run
						// on it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								renderHotSymptoms();
							}
						});
					}
				});
	}

	/**
	 * 渲染热门症状
	 */
	private void renderHotSymptoms() {
		// On missing or empty data it returns without clearing, so a later empty response leaves
		// the previous chips on screen.
		if (symptoms == null || symptoms.size() == 0) {
			return;
		}

		// The layout is cleared first so that a second render replaces the chips instead of
		// appending duplicates.
		hotSymptomLayout.removeAllViews();
		hotSymptomLayout.setHorizontalSpacing(10);
		int length = symptoms.size();
		for (int idx = 0; idx < length; idx++) {
			View itemView = layoutInflater
					.inflate(R.layout.item_hot_search, null);
			TextView tv = (TextView) itemView.findViewById(R.id.tv_hot_name);
			tv.setTextColor(context.getResources().getColor(
					R.color.color_normal_6));
			tv.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					context.getResources().getDimension(
							R.dimen.text_size_normal_4));
			// The symptom is captured as a final local in each iteration, so each chip's listener
			// opens its own symptom and not the last one in the list.
			final YGSymptom symptom = symptoms.get(idx);
			tv.setText(symptom.name);
			//点击热门症状
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					eventParams.clear();
					eventParams.put("SymptomID", symptom.id);
					// The label joins the localized person-type name and the symptom name with an
					// underscore; for example, type name "A" and symptom "B" give "A_B". The same
					// string is sent to StatService below.
					eventParams.put("name", PersonTypeUtils.getPersonTypeName(context, symptom.personType)+"_"+symptom.name);
					MobclickAgent.onEvent(context, "disease_count", eventParams);
					StatService.onEvent(context,"disease_count", PersonTypeUtils.getPersonTypeName(context, symptom.personType)+"_"+symptom.name);
					openSymptomRecommend(symptom);
				}
			});

			hotSymptomLayout.addView(itemView);
		}
	}
	
	private void openSymptomRecommend(YGSymptom symptom) {
		// For a symptom it passes the symptom and its personType, no professional, and the flag
		// true; openProfessionalRecommend passes the mirror set.
		Bundle args = RecommendDoctorHospitalActivity.createArguments(1, symptom, symptom.personType, null, true, "recommend_type_symptom");
		RecommendDoctorHospitalActivity.start(context, args);
	}
	
	/**
	 * 加载热门科室
	 */
	private void loadProfessionals() {
		RequestParams params = new RequestParams();
		new ApiRequest("/professionals/hot", params,
				new HttpResponseHandler<List<YGProfessional>>() {

					@Override
					public void handleData(final List<YGProfessional> result) {
						if (result == null || result.size() < 0) {
							return;
						}

						professions = result;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setupProfessionalGrid();
							}
						});
					}
				});
	}

	/**
	 * 显示热门科室
	 */
	final void setupProfessionalGrid() {
		// A new adapter is built on every response from the grid's current column count and
		// replaces any previous one, along with the item listener set below.
		professionalAdapter = new ProfessionalAdapter3(context, professions,
				professionalGrid.getNumColumns());
		professionalGrid.setAdapter(professionalAdapter);

		professionalGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object obj = parent.getAdapter().getItem(position);
				// Any item that is not a YGProfessional is treated as the "more professionals"
				// cell: that branch logs a 更多科室 event and opens the full ProfessionalActivity list
				// instead of a recommendation.
				if (obj instanceof YGProfessional) {
					eventParams.clear();
					eventParams.put("ProfessionalID", ((YGProfessional) obj).id);
					eventParams.put("name", ((YGProfessional) obj).name);
					MobclickAgent.onEvent(context, "department_count", eventParams);
					StatService.onEvent(context,"department_count", "科室点击次数");
					openProfessionalRecommend((YGProfessional) obj);
				} else {
					eventParams.clear();
					eventParams.put("appointment_doc", "更多科室");
					MobclickAgent.onEvent(context, "appointment_doc", eventParams);
					StatService.onEvent(context,"appointment_doc", "更多科室");
					navigateTo(ProfessionalActivity.class);
				}
			}
		});
	}

	private void openProfessionalRecommend(YGProfessional profession) {
		// No symptom and an empty person type are passed, so this recommendation is driven only by
		// the given professional.
		Bundle args = RecommendDoctorHospitalActivity.createArguments(1, null, "", profession, false, "recommend_type_professional");
		RecommendDoctorHospitalActivity.start(context, args);
	}

	@Override
	public void onClick(View v) {
		// Only the four views registered in initData are routed here; any other id matches no case
		// and does nothing.
		switch (v.getId()) {
		case R.id.tv_search:
			navigateTo(SearchingActivity.class);
			break;
		// 热门症状 更多
		case R.id.ll_symptom_more:
			eventParams.clear();
			eventParams.put("appointment_doc", "按部位查找");
			MobclickAgent.onEvent(context, "appointment_doc", eventParams);
			StatService.onEvent(context,"appointment_doc", "按部位查找");
			navigateTo(SelectSymptomActivity.class);
			break;
		case R.id.ll_recommend_hospital:
			eventParams.clear();
			eventParams.put("按医生查找", "按医生查找");
			MobclickAgent.onEvent(context, "appointment_doc", eventParams);
			StatService.onEvent(context,"appointment_doc", "按医生查找");
			goRecommendHospital();
			break;
		case R.id.ll_recommend_doctor:
			eventParams.clear();
			eventParams.put("按医院查找", "按医院查找");
			MobclickAgent.onEvent(context, "appointment_doc", eventParams);
			StatService.onEvent(context,"appointment_doc", "按医院查找");
			goRecommendDoctor();
			break;
		}
	}
	
	/** 转到 推荐医院 */
	public void goRecommendHospital() {
		RecommendHospitalActivity.start(context);
	}

	/** 转到 推荐医生 */
	public void goRecommendDoctor() {
		RecommendDoctorActivity.start(context);
	}

}
