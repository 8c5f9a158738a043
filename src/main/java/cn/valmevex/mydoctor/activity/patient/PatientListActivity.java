/*
 * Shows a patient list by placing a PatientListFragment in the layout's fragment container, with
 * the screen title chosen by the "key_type" intent extra (1 when absent). showPatientListFragment
 * builds the fragment from patientType, so initViews must have read the extra before initListeners
 * runs. Results from launched screens either refresh the list or are passed straight back to this
 * screen's caller.
 */
package cn.valmevex.mydoctor.activity.patient;

import android.content.Intent;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.fragment.PatientListFragment;
import cn.valmevex.mydoctor.framework.BaseActivity;

/**
 * 患者列表页
 * 
 */
public class PatientListActivity extends BaseActivity {

	private PatientListFragment fragment;
	
	private int patientType;//患者类型

	@Override
	protected int getLayoutId() {
		return R.layout.a_patient_list;
	}

	@Override
	protected void initViews() {
		// Defaults to 1 when the extra is missing, which selects the plain patient list title
		// below.
		patientType = getIntent().getIntExtra("key_type", 1);
		
		// Any type other than 1 gets the alternative list title, not only one specific value.
		if(patientType == 1){
			navigationBar.setTitle(getResources().getString(R.string.nav_title_patient_list));
		}
		else{
			navigationBar.setTitle(getResources().getString(R.string.nav_title_chun_yu_patient_list));
		}
		
		navigationBar.showLeftArrow();
		navigationBar.hideRightLayout();
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initListeners() {
		showPatientListFragment();
	}
	
	/**
	 * 加载患者列表fragment
	 */
	private void showPatientListFragment(){
		fragment = PatientListFragment.newInstance(patientType);	
		
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_fragment, fragment, "PATIENT_LIST")
				.commitAllowingStateLoss();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
		// Cancelled or failed results are ignored entirely, whatever the request code.
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 110:
				
				// Relies on showPatientListFragment having already set fragment; a result arriving
				// before that would hit a null field.
				fragment.refresh();
				
				break;
				
			case 111:
				// Forwards the child's result data unchanged and closes, so the chosen item
				// reaches whoever opened this list.
				setResult(RESULT_OK, data);
				finish();
				break;
			}
		}
	}
	
}
