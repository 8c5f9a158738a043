package cn.valmevex.mydoctor.activity.medicalrecord;

import cn.valmevex.mydoctor.view.MedicalRecordViewPager;

/**
 * Closes the medical-record instruction screen when the user swipes on past its last page.
 */
public class ActivityOperationListener implements MedicalRecordViewPager.ActivityOperation {

	private final MedicalRecordInstructionActivity activity;

	public ActivityOperationListener(MedicalRecordInstructionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFinishActivity() {
		activity.finish();
	}
}
