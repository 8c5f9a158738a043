/*
 * Shows a confirmation screen for one appointment reservation passed in the launching Intent, lets
 * the user pick a patient and agree to terms, then submits it to the server. onCreate binds views,
 * reads the "reservationInfo" parcelable and fills the doctor, hospital, price, date and
 * disclaimer sections from it, then attaches listeners. The shared reservation object is also
 * updated when a patient screen returns on request code 100. On submit, the server's appointment
 * decides whether a payment screen (ONLINE) or a detail screen (PHONE) opens above the appointment
 * list, and this screen then finishes.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.appointment.AppointmentDetailActivity;
import cn.valmevex.mydoctor.activity.appointment.AppointmentsActivity;
import cn.valmevex.mydoctor.activity.base.BaseEaseMobActivity;
import cn.valmevex.mydoctor.activity.patient.EditPatientDetailActivity;
import cn.valmevex.mydoctor.activity.patient.PatientListActivity;
import cn.valmevex.mydoctor.activity.pay.PayEntity;
import cn.valmevex.mydoctor.activity.pay.SelectPaymentMethodActivity;
import cn.valmevex.mydoctor.activity.system.AnnouncementActivity;
import cn.valmevex.mydoctor.behavior.pay.AppointmentPayBehavior;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGPatient;
import cn.valmevex.mydoctor.model.YGReservation;
import cn.valmevex.mydoctor.model.YGSale;
import cn.valmevex.mydoctor.model.YGUserAppointment;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.DoubleClickChecker;
import cn.valmevex.mydoctor.utils.NumberFormatUtils;
import cn.valmevex.mydoctor.utils.analytics.ServiceEventTracker;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;
import com.valmevex.yuguolibrary.widget.CircleImageView;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.hyphenate.easeui.utils.GlideUtils;

import java.util.List;

public class ReservationConfirmActivity extends BaseEaseMobActivity implements View.OnClickListener {

	/**
	 * Starts true; enable() sets it to true and disable() sets it to false.
	 */
	boolean enabled = true;

	LinearLayout rootLayout;
	ScrollView scrollView;

	// 医生
	CircleImageView avatarImage;
	TextView doctorNameText;
	TextView doctorTitleText;
	TextView hospitalText;
	TextView departmentText;
	TextView saleText;

	// 预约时间
	TextView dateText;
	TextView weekText;
	TextView timeText;

	// 预约类型
	TextView hospitalNameText;
	TextView departmentLabel;
	LinearLayout onlineLayout;
	TextView priceText;

	TextView oldPriceText;

	// 备注
	EditText descEdit;

	// 排队信息
	TextView queueText;

	// 就诊人信息
	LinearLayout patientSelectLayout;
	LinearLayout patientInfoLayout;

	TextView patientNameText;

	LinearLayout patientPhoneLayout;
	TextView patientPhoneText;

	LinearLayout patientIdLayout;
	TextView patientIdCodeText;

	View disclaimerDivider;
	LinearLayout disclaimerLayout;
	TextView disclaimerText;

	// 同意复选框
	LinearLayout agreeLayout;
	ImageView agreeIcon;

	TextView consultText;
	TextView agreeToggleText;

	// 支付信息
	TextView onlinePriceText;
	TextView onlineOldPriceText;
	Button submitButton;

	// 联系客服
	TextView serviceText;

	// 是否已同意
	boolean agreed;

	/**
	 * Read from the Intent in loadReservation; a null value finishes the screen. Its ygPatient
	 * field is replaced when a patient screen returns a result.
	 */
	YGReservation reservation;
	int pendingCount;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_reservation_confirm;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before loadReservation because bindReservationData writes into the
		// looked-up views; loadReservation may call finish(), but onCreate still continues and
		// binds the listeners.
		super.onCreate(savedInstanceState);
		initTitle();
		initViews();
		loadReservation();
		bindListeners();
	}

	private void initTitle() {
		navigationBar.applyDefaultStyle();
		navigationBar.setTitle(getString(R.string.appointment_confirm_page_title));
	}

	@Override
	protected void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.ll_reservert_main);
		scrollView = (ScrollView) findViewById(R.id.sv_reservation_confirm);

		avatarImage = (CircleImageView) findViewById(R.id.iv_doctor_avatar);
		doctorNameText = (TextView) findViewById(R.id.tv_doctor_name);
		doctorTitleText = (TextView) findViewById(R.id.tv_doctor_title);

		hospitalText = (TextView) findViewById(R.id.tv_hospital);
		departmentText = (TextView) findViewById(R.id.tv_department);

		dateText = (TextView) findViewById(R.id.tv_date);
		weekText = (TextView) findViewById(R.id.tv_week);
		timeText = (TextView) findViewById(R.id.tv_time);

		hospitalNameText = (TextView) findViewById(R.id.tv_hospital_name);
		departmentLabel = (TextView) findViewById(R.id.tv_department_label);
		onlineLayout = (LinearLayout) findViewById(R.id.ll_online_wrapper);
		priceText = (TextView) findViewById(R.id.tv_price);
		oldPriceText = (TextView) findViewById(R.id.tv_old_price);
		saleText = (TextView) findViewById(R.id.tv_sale);

		descEdit = (EditText) findViewById(R.id.et_desc);

		queueText = (TextView) findViewById(R.id.tv_queue_info);

		patientSelectLayout = (LinearLayout) findViewById(R.id.ll_patient_select_wrapper);
		patientInfoLayout = (LinearLayout) findViewById(R.id.ll_patient_detail_wrapper);
		patientNameText = (TextView) findViewById(R.id.tv_user_name);
		patientPhoneLayout = (LinearLayout) findViewById(R.id.ll_user_phone_wrapper);
		patientPhoneText = (TextView) findViewById(R.id.tv_user_phone);
		patientIdLayout = (LinearLayout) findViewById(R.id.ll_user_id_code_wrapper);
		patientIdCodeText = (TextView) findViewById(R.id.tv_user_id_code);

		disclaimerDivider = findViewById(R.id.tv_disclaimer_divider);
		disclaimerLayout = (LinearLayout) findViewById(R.id.ll_disclaimer_wrapper);
		disclaimerText = (TextView) findViewById(R.id.tv_disclaimer);

		agreeLayout = (LinearLayout) findViewById(R.id.ll_agree);
		agreeIcon = (ImageView) findViewById(R.id.icon_agree);
		consultText = (TextView) findViewById(R.id.tv_consult);
		agreeToggleText = (TextView) findViewById(R.id.tv_agree_label);

		onlinePriceText = (TextView) findViewById(R.id.tv_online_price);
		onlineOldPriceText = (TextView) findViewById(R.id.tv_online_old_price);

		submitButton = (Button) findViewById(R.id.btn_submit);

		serviceText = (TextView) findViewById(R.id.tv_service);

		// The queue line starts with the fixed count 300 formatted into the queue-info string;
		// nothing else in this class changes it, though the public setQueueCount can.
		setQueueCount(300);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void bindListeners() {
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		patientSelectLayout.setOnClickListener(this);
		patientInfoLayout.setOnClickListener(this);
		patientPhoneLayout.setOnClickListener(this);
		patientIdLayout.setOnClickListener(this);

		descEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

		});

		// While a finger is down on the description box, the parent is asked not to intercept
		// touches so the box can scroll its own text; ACTION_UP hands interception back. Returning
		// false lets the EditText still handle the event itself.
		descEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					view.getParent().requestDisallowInterceptTouchEvent(false);
				}
				return false;
			}
		});

		agreeLayout.setOnClickListener(this);
		consultText.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		serviceText.setOnClickListener(this);
	}

	/**
	 * Clears the date, time and week fields before the reservation is read, so sections the
	 * reservation lacks stay blank.
	 */
	private void loadReservation() {
		initTimeSection();
		initWeekSection();
		// agreed starts false, so this single flip makes the agree checkbox start checked and
		// activated.
		toggleAgree();

		Intent intent = getIntent();
		if (intent != null) {
			reservation = intent.getParcelableExtra("reservationInfo");
			if (reservation != null) {
				bindReservationData();
			} else {
				this.finish();
			}
		} else {
			this.finish();
		}
	}

	/**
	 * Each section is guarded by its own null check, so a reservation missing a doctor, hospital,
	 * department, schedule or date leaves that section with its layout defaults.
	 */
	private void bindReservationData() {
		// 医生
		if (reservation.ygDoctor != null) {
			GlideUtils.INSTANCE.load(reservation.ygDoctor.avatar, avatarImage);
			doctorNameText.setText(reservation.ygDoctor.name);
			doctorTitleText.setText(reservation.ygDoctor.title);
		}

		// 所在医院、科室
		if (reservation.ygHospital != null) {
			hospitalText.setText(reservation.ygHospital.shortName);
			hospitalNameText.setText(reservation.ygHospital.shortName);

			// Shows the title of the first sale whose type is "APPOINTMENT"; for sales [COUPON,
			// APPOINTMENT] the second title is used. With no match, or no sales, the sale label is
			// hidden.
			if (reservation.ygHospital.sales != null && reservation.ygHospital.sales.size() > 0) {
				boolean foundSale = false;
				List<YGSale> sales = reservation.ygHospital.sales;
				for (int i = 0; i < sales.size(); i++) {
					YGSale sale = sales.get(i);
					if (sale.type.equals("APPOINTMENT")) {
						saleText.setText(sale.title);
						foundSale = true;
						break;
					}
				}
				if (foundSale) {
					saleText.setVisibility(View.VISIBLE);
				} else {
					saleText.setVisibility(View.GONE);
				}
			} else {
				saleText.setVisibility(View.GONE);
			}
		}

		if (reservation.ygDepartment != null) {
			departmentText.setText(reservation.ygDepartment.name);
			departmentLabel.setText(reservation.ygDepartment.name);
		}

		// 显示价格
		if (reservation.ygSchedule != null) {
			// price and ygPrice are compared directly; when they differ, for example price 5000
			// and ygPrice 3000, the old price appears struck through and priceText shows ygPrice.
			if (reservation.ygSchedule.price == reservation.ygSchedule.ygPrice) {
				oldPriceText.setVisibility(View.GONE);
			} else {
				oldPriceText.setText(NumberFormatUtils.formatCentsAsYuan(reservation.ygSchedule.price, getString(R.string.regist_fee)));
				// setFlags replaces every paint flag with the strikethrough flag, so anti-aliasing
				// has to be turned back on in the next line.
				oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				oldPriceText.getPaint().setAntiAlias(true);
				oldPriceText.setVisibility(View.VISIBLE);
			}
			priceText.setText(NumberFormatUtils.formatCentsAsYuan(reservation.ygSchedule.ygPrice, getString(R.string.regist_fee)));

			onlinePriceText.setText(NumberFormatUtils.formatCentsAsYuan(reservation.ygSchedule.ygPrice, getString(R.string.pay_price)));
			// Only an "ONLINE" schedule shows the online price block, the agree-toggle label and
			// the confirm-and-pay button text; any other type hides them and uses the plain
			// confirm label.
			if (reservation.ygSchedule.appointmentType.equals("ONLINE")) {
				submitButton.setText(getString(R.string.confirm_and_pay));
				onlineLayout.setVisibility(View.VISIBLE);
				agreeToggleText.setVisibility(View.VISIBLE);

				if (reservation.ygSchedule.price == reservation.ygSchedule.ygPrice) {
					onlineOldPriceText.setVisibility(View.GONE);
				} else {
					onlineOldPriceText.setText(NumberFormatUtils.formatCentsAsYuan(reservation.ygSchedule.price, getString(R.string.yuan)));
					onlineOldPriceText.setVisibility(View.VISIBLE);
					onlineOldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					onlineOldPriceText.getPaint().setAntiAlias(true);
				}
				onlinePriceText.setVisibility(View.VISIBLE);
			} else {
				submitButton.setText(getString(R.string.confirm));
				onlineLayout.setVisibility(View.GONE);
				agreeToggleText.setVisibility(View.GONE);
				onlinePriceText.setVisibility(View.GONE);
				onlineOldPriceText.setVisibility(View.GONE);
			}
		}

		// 预约日期
		if (reservation.date != null) {
			dateText.setText(DateUtils.formatDate(reservation.date));
			weekText.setText(DateUtils.getWeekName(DateUtils.getWeekDay(reservation.date)));
			// reservation.time is a period number mapped to a display name by getPeriodName.
			String time = getPeriodName(reservation.time);
			timeText.setText(time);
		}

		// 声明
		showDisclaimer();
	}

	private void showDisclaimer() {
		if (reservation.ygHospital != null && !TextUtils.isEmpty(reservation.ygHospital.disclaimer)) {
			disclaimerDivider.setVisibility(View.VISIBLE);
			disclaimerLayout.setVisibility(View.VISIBLE);
			disclaimerText.setText(reservation.ygHospital.disclaimer);
		} else {
			disclaimerDivider.setVisibility(View.GONE);
			disclaimerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps time 1, 2 and 3 to the first three entries of the period_names array; for time 2 the
	 * result is periodNames[1]. Any other value returns an empty string.
	 */
	private String getPeriodName(int time) {
		String periodName = "";
		String[] periodNames = this.getResources().getStringArray(R.array.period_names);
		switch (time) {
		case 1:
			periodName = periodNames[0];
			break;
		case 2:
			periodName = periodNames[1];
			break;
		case 3:
			periodName = periodNames[2];
			break;
		}
		return periodName;
	}

	public void setQueueCount(int queueCount) {
		// The count is substituted into the original_queue_info format string with String.format.
		String label = String.format(this.getString(R.string.original_queue_info), queueCount);
		queueText.setText(label);
	}

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
		}
	};

	@Override
	public void onClick(View view) {
		// The select, phone and ID rows go through onPatientClick, which depends on whether a
		// patient is set; the patient detail row always opens the patient list.
		switch (view.getId()) {
		case R.id.ll_patient_select_wrapper:
			onPatientClick();
			break;
		case R.id.ll_patient_detail_wrapper:
			openPatientList();
			break;
		case R.id.ll_user_phone_wrapper:
			onPatientClick();
			break;
		case R.id.ll_user_id_code_wrapper:
			onPatientClick();
			break;
		case R.id.ll_agree:
			toggleAgree();
			break;
		case R.id.tv_consult:
			openConsult();
			break;
		case R.id.btn_submit:
			// DoubleClickChecker decides whether this tap counts, so repeated taps on the button are
			// filtered before a request is built.
			if (!DoubleClickChecker.isRapidClick(submitButton)) {
				submitAppointment();
			}
			break;
		case R.id.tv_service:
			// The label is passed unchanged to the service event tracker.
			openService("预约确认单_联系客服");
			break;
		}
	}

	/**
	 * With no patient chosen the list opens for picking; otherwise the current patient opens for
	 * editing.
	 */
	private void onPatientClick() {
		if (reservation.ygPatient == null) {
			openPatientList();
		} else {
			openPatientDetail();
		}
	}

	/**
	 * Both patient screens use request code 100, so onActivityResult handles either result in a
	 * single branch.
	 */
	private void openPatientList() {
		Intent intent = new Intent(this, PatientListActivity.class);
		intent.putExtra("key_type", 3);
		intent.putExtra("key_is_appointment", true);
		startActivityForResult(intent, 100);
	}

	private void openPatientDetail() {
		Intent intent = new Intent(this, EditPatientDetailActivity.class);
		intent.putExtra("key_patient", reservation.ygPatient);
		intent.putExtra("key_mode", 102);
		startActivityForResult(intent, 100);
	}

	/**
	 * Flips the agreement and mirrors it on the icon's activated state; submitAppointment refuses
	 * to send while it is false.
	 */
	private void toggleAgree() {
		agreed = !agreed;
		agreeIcon.setActivated(agreed);
	}

	/**
	 * Validates the patient first, then the agreement, each stopping with a toast before any
	 * loading indicator appears. Optional fields go into the request only when present: time only
	 * when above zero, description only when non-empty.
	 */
	protected void submitAppointment() {
		if (reservation != null) {
			if (reservation.ygPatient == null) {
				ToastUtils.showTextResource(this, R.string.choose_patient_tip);
				return;
			}

			if (!agreed) {
				ToastUtils.showTextResource(this, R.string.read_agree_tip);
				return;
			}

			// The loading indicator is dismissed only in the error callback; on success the screen
			// finishes instead.
			showLoading();

			RequestParams params = new RequestParams();
			if (reservation.ygSchedule != null) {
				params.put("schedule", reservation.ygSchedule.id);
				params.put("type", reservation.ygSchedule.appointmentType);
			}
			if (reservation.ygPatient != null) {
				params.put("patient", reservation.ygPatient.id);
			}
			if (reservation.date != null) {
				// The date is sent in yyyy-MM-dd form, for example 2-digit month and day padded as
				// 05 and 09.
				params.put("date", DateUtils.formatDateWithPattern(reservation.date, "yyyy-MM-dd"));
			}
			if (reservation.time > 0) {
				params.put("time", reservation.time);
			}
			if (descEdit != null && descEdit.getText().toString().length() > 0) {
				params.put("desc", descEdit.getText().toString());
			}
			// The same params are passed both as RequestParams and as their object map to
			// ApiRequest3 for the /user/appointments path.
			new ApiRequest3("/user/appointments", params, params.toObjectMap(), new HttpResponseHandler<Object>() {

				@Override
				public void handleData(Object response) {
					// A response that is not a YGUserAppointment is treated as null, which only
					// finishes the screen.
					YGUserAppointment appointment = response instanceof YGUserAppointment ? (YGUserAppointment) response : null;
					handleAppointmentResult(appointment);
				}

				@Override
				public void onErrorResponse(HttpError error) {
					super.onErrorResponse(error);
					dismissLoading();
				}

			});
		}
	}

	/**
	 * The appointment list is started first so that a payment or detail screen opened next sits
	 * above it; types other than ONLINE and PHONE open only the list. The screen finishes in every
	 * case, including a null appointment.
	 */
	private void handleAppointmentResult(YGUserAppointment appointment) {
		if (appointment != null) {
			openAppointments();
			if (appointment.type.equals("ONLINE")) {
				openPayment(appointment);
			} else if (appointment.type.equals("PHONE")) {
				openAppointmentDetail(appointment);
			}
		}
		this.finish();
	}

	private void openAppointments() {
		Intent intent = new Intent(this, AppointmentsActivity.class);
		startActivity(intent);
	}

	/**
	 * Builds the payment entity from the server appointment: its id as the commodity, its ygPrice
	 * as the amount, its creation time, and an AppointmentPayBehavior for the payment screen.
	 */
	private void openPayment(YGUserAppointment appointment) {
		Intent intent = new Intent(this, SelectPaymentMethodActivity.class);

		PayEntity entity = new PayEntity();
		entity.createTime = appointment.createdAt;
		entity.amount = appointment.ygPrice;
		entity.behavior = new AppointmentPayBehavior();
		entity.commodityId = appointment.id;
		entity.commodityType = "appointment";

		intent.putExtra("pay_entity_key", entity);
		startActivity(intent);
	}

	private void openAppointmentDetail(YGUserAppointment appointment) {
		Intent intent = new Intent(this, AppointmentDetailActivity.class);
		intent.putExtra("key_appointment_id", appointment.id);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 100) {
				Parcelable patient = data.getParcelableExtra("response_patient_key");
				if (patient != null && patient instanceof YGPatient) {
					reservation.ygPatient = (YGPatient) patient;
					refreshPatientInfo();
				}
			}
			break;
		}
	}

	/**
	 * With a patient, the select row is swapped for the name, phone and ID rows; phone and ID are
	 * masked through StringUtils2. An empty name, phone or ID leaves that row's earlier text in
	 * place.
	 */
	private void refreshPatientInfo() {
		if (reservation.ygPatient != null) {
			patientSelectLayout.setVisibility(View.GONE);
			patientInfoLayout.setVisibility(View.VISIBLE);
			patientPhoneLayout.setVisibility(View.VISIBLE);
			patientIdLayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(reservation.ygPatient.name)) {
				patientNameText.setText(reservation.ygPatient.name);
			}

			if (!TextUtils.isEmpty(reservation.ygPatient.phone)) {
				patientPhoneText.setText(StringUtils2.maskPhone(reservation.ygPatient.phone));
			}

			if (!TextUtils.isEmpty(reservation.ygPatient.idCode)) {
				patientIdCodeText.setText(StringUtils2.maskIdCard(reservation.ygPatient.idCode));
			}
		} else {
			patientSelectLayout.setVisibility(View.VISIBLE);
			patientInfoLayout.setVisibility(View.GONE);
			patientPhoneLayout.setVisibility(View.GONE);
			patientIdLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets enabled back to true.
	 */
	protected void enable() {
		enabled = true;
	}

	/**
	 * Sets enabled to false; the keyboardHeight argument does not change the result.
	 */
	protected void disable(int keyboardHeight) {
		enabled = false;
	}

	/**
	 * Before a reservation is read, the time and week fields show nothing.
	 */
	private void initTimeSection() {
		dateText.setText("");
		timeText.setText("");
	}

	private void initWeekSection() {
		weekText.setText("");
	}

	/**
	 * Records a service event under the given label through ServiceEventTracker.
	 */
	private void openService(String label) {
		ServiceEventTracker.trackHomeEvent(this, label);
	}

	/**
	 * Opens the announcement screen in its consult model with the agreement title.
	 */
	private void openConsult() {
		Intent intent = new Intent(this, AnnouncementActivity.class);
		intent.putExtra("model", "consult");
		intent.putExtra("title", getString(R.string.agreement_consult));
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back does not leave directly; a confirmation dialog is shown first.
		String message = getResources().getString(R.string.reservation_quit_tip);
		String yes = getResources().getString(R.string.sure);
		String no = getResources().getString(R.string.cancle);
		DialogHelper.showCustomDialog(this, "", message, yes, no, false, false, new DialogHelper.ChoiceListener() {

			@Override
			public void onChoice(int index) {
				// The first button is the confirming one.
				if (index == 0) {
					// The superclass handler is called directly, since calling this class's
					// onBackPressed would show the dialog again.
					ReservationConfirmActivity.super.onBackPressed();
				}
			}
		});
	}

}
