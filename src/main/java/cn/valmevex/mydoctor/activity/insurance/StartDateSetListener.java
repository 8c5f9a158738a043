package cn.valmevex.mydoctor.activity.insurance;

import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import java.util.Date;

/**
 * Shows the start date picked on the holder-info form in its start field.
 */
class StartDateSetListener implements DialogHelper.DateListener {

	private final InsuranceHolderInfoActivity activity;

	StartDateSetListener(InsuranceHolderInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDateSelected(Date date) {
		TextView startDateView = (TextView) activity.findViewById(R.id.start_time);
		startDateView.setText(String.format(activity.getString(R.string.bday), DateUtils.formatDate(date)));
	}
}
