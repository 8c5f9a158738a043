/*
 * Lists symptoms to pick from, filtered by the patient type and body part passed in the arguments.
 * onCreate reads both, adds a filter for each non-empty one and sets the adapter to a "/symptoms"
 * source before the superclass runs. The patient type also goes to each symptom cell.
 */
package cn.valmevex.mydoctor.fragment;

import android.os.Bundle;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.cell.SymptomCell;
import cn.valmevex.mydoctor.framework.EntityListAdapter;
import cn.valmevex.mydoctor.framework.ListViewCell;
import cn.valmevex.mydoctor.framework.SpecialListFragment;
import cn.valmevex.mydoctor.model.YGSymptom;

import com.valmevex.yuguolibrary.text.StringUtils2;

import java.util.List;

/**
 * 选择症状列表页面
 */
public class SelectSymptomFragment extends SpecialListFragment<YGSymptom> {
	
	private String personType;//就诊人类别
	private String bodyPart;//当前正在选择的身体部位
	
	public SelectSymptomFragment() {
		// Passes no path; the data source is set in onCreate instead.
		super(R.layout.f_swipe_refrefresh_list, R.id.srl_lv_parent, R.id.lv_data, true);
	}
	
	/**
	 * 创建SelectSymptomFragment
	 * @param personType 就诊人类别
	 * @param bodyPart 身体部位
	 */
	public static SelectSymptomFragment newInstance(String personType, String bodyPart) {
		SelectSymptomFragment fragment = new SelectSymptomFragment();
		Bundle bundle = new Bundle();
		bundle.putString("personType", personType);
		bundle.putString("bodyPart", bodyPart);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		this.personType = bundle.getString("personType");
		this.bodyPart = bundle.getString("bodyPart");
		// A null or empty value adds no filter, so the request is not narrowed by it.
		if(!StringUtils2.isNullOrEmpty(personType)) {
			setPersonType(personType);
		}
		if(!StringUtils2.isNullOrEmpty(bodyPart)) {
			setBodyPart(bodyPart);
		}
		//data source
		this.adapter = new ApiSource("/symptoms");
		// The filters and adapter are set before this call, so they are already in place when the
		// superclass creation runs.
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 设置请求数据时的身体部位属性
	 * @param bodyPart 就诊人所选择的身体部位
	 */
	public void setBodyPart(String bodyPart) {
		// Adds the body part as the "bodyPart" request filter; onCreate calls it once with the
		// argument value.
		addFilter("bodyPart", bodyPart);
	}
	
	/**
	 * 设置请求数据时的就诊人类别
	 * @param personType 就诊人类别
	 */
	public void setPersonType(String personType) {
		addFilter("personType", personType);
	}

	@Override
	protected void registerViewTypes(EntityListAdapter.ViewTypes viewTypes) {
		viewTypes.addType(YGSymptom.class, R.layout.c_select_symptom);
	}

	@Override
	protected ListViewCell createCell(Class type) {
		// Each cell gets the patient type read in onCreate, which may be null.
		return new SymptomCell(getActivity(), this.personType);
	}

	@Override
	public void onLoaded(List<YGSymptom> entities) {

	}
	
	@Override
	public String getPlaceholderTitle() {
		// Placeholder title taken from a string resource through the hosting activity.
		return getActivity().getString(R.string.select_symptom_loading_more_other_info);
	}

}
