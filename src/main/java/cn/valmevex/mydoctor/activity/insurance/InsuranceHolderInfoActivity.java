/*
 * Shows the insurance holder screen with two date labels: the start label shows tomorrow and the
 * end label shows the same day one year from today. Each date is formatted by DateUtils and
 * inserted into the bday format string. Only the start label reacts to clicks, which open a date
 * picker limited to the next thirty days.
 */
package cn.valmevex.mydoctor.activity.insurance;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import java.util.Calendar;
import java.util.Date;

public class InsuranceHolderInfoActivity extends BaseActivity implements View.OnClickListener{
	private TextView startDateView;
	private TextView endDateView;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_insurance_holder_layout;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		// Needs startDateView and endDateView, which only initViews assigns, so initViews must
		// already have run by this point.
		bindDates();
	}
	private void initTitleBar() {
		navigationBar.applyDefaultStyle();
		navigationBar.setTitle(getString(R.string.holder_info));
		navigationBar.showLeftArrow();
	}
	protected void initViews() {
		startDateView = (TextView)findViewById(R.id.start_time);
		endDateView = (TextView)findViewById(R.id.end_time);
		// Only the start date gets a listener, so tapping the end date does nothing.
		startDateView.setOnClickListener( this);
	}
	private void bindDates() {
		startDateView.setText(String.format(getString(R.string.bday), getStartDate()));
		endDateView.setText(String.format(getString(R.string.bday), getEndDate()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.start_time:
				showDatePicker();
				break;
		}

	}

	private void showDatePicker() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		Date minDate = calendar.getTime();
		// The calendar was already moved forward one day, so this adds 29 more to reach day +30;
		// with today as day 0, the picker allows days 1 to 30.
		calendar.add(Calendar.DAY_OF_MONTH, 29);
		Date maxDate = calendar.getTime();
		Date currentDate = new Date();
		DialogHelper.showDatePickerDialog(this,minDate,maxDate,currentDate, new StartDateSetListener(this));
	}

	private String getStartDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return DateUtils.formatDate(calendar.getTime());
	}
	private String getEndDate() {
		Calendar calendar = Calendar.getInstance();
		// Counts one year from today, not from the start date, so the shown span from start to end
		// is one year minus one day.
		calendar.add(Calendar.YEAR, 1);
		return DateUtils.formatDate(calendar.getTime());
	}
}
