/*
 * Shows a confirmation form for booking an online appointment with one doctor, then submits it. A
 * static helper packs the department-doctor and doctor into a Bundle, as JSON strings or as a
 * parcelable appointment depending on CompatUtils.isOldVersion, and start turns that Bundle into
 * an implicit intent, going through the login action when loadCurrentUser returns false. initData
 * rebuilds the shared appointment field from whichever form the intent carries, renders it and
 * wires the click handlers. The user picks a date and time, picks a patient through a
 * result-returning screen and ticks the consult notice; a successful submit opens the appointment
 * list, for type "ONLINE" also payment, and finishes.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.appointment.MultiAppointmentsActivity;
import cn.valmevex.mydoctor.activity.base.BaseEaseMobActivity;
import cn.valmevex.mydoctor.activity.patient.PatientListActivity;
import cn.valmevex.mydoctor.activity.pay.PayEntity;
import cn.valmevex.mydoctor.activity.pay.SelectPaymentMethodActivity;
import cn.valmevex.mydoctor.activity.system.AnnouncementActivity;
import cn.valmevex.mydoctor.behavior.pay.AppointmentPayBehavior;
import cn.valmevex.mydoctor.framework.ColorUtils;
import cn.valmevex.mydoctor.framework.JsonUtils;
import cn.valmevex.mydoctor.framework.RequestCallback;
import cn.valmevex.mydoctor.model.YGDepartmentDoctor;
import cn.valmevex.mydoctor.model.YGDoctor;
import cn.valmevex.mydoctor.model.YGPatient;
import cn.valmevex.mydoctor.model.YGUserAppointment;
import cn.valmevex.mydoctor.utils.AppointmentService;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.PreferenceUtils;
import cn.valmevex.mydoctor.utils.PriceUtils;
import cn.valmevex.mydoctor.utils.compat.CompatUtils;
import cn.valmevex.mydoctor.utils.hospital.HospitalNavigator;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.DialUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

/**
 * 在线预约确认单
 * 
 * @className ReservationConfirmOnlineActivity
 */
public class ReservationConfirmOnlineActivity extends BaseEaseMobActivity implements View.OnClickListener {
	/** 医生名字 */
	private TextView tvDoctorName;
	/** 医院名字 */
	private TextView hospitalView;
	/** 科室 */
	private TextView sectionView;

	/** 时间选择布局 */
	private LinearLayout timeSelectorLayout;
	/** 时间布局 */
	private LinearLayout timeLayout;
	/** 日期 */
	private TextView timeView;
	/** 时间段 */
	private TextView timeAmView;

	/** 挂号费 */
	private TextView ygPriceView;
	/** 原价 */
	private TextView priceView;

	/** 优惠活动布局 */
	private LinearLayout discountLayout;

	/** 就诊人选择 */
	private LinearLayout peopleSelectorLayout;
	/** 就诊人信息布局 */
	private RelativeLayout cutLayout;
	/** 就诊人姓名 */
	private TextView peopleNameView;
	/** 就诊人电话 */
	private TextView peoplePhoneView;
	/** 就诊人身份证号 */
	private TextView peopleIdCardView;
	/** 更换就诊人 */
	private LinearLayout peopleCutLayout;

	/** 免责声明默认布局 */
	private LinearLayout defaultInfoLayout;
	/** 客服电话 */
	private TextView infoNumView;
	/** 免责声明详情布局 */
	private LinearLayout infoDetailsLayout;
	/** 免责声明详情 */
	private TextView infoDetailsView;

	/** 咨询公告选中状态 */
	private ImageView advisoryNoticeImage;
	/** 咨询公告 */
	private TextView consultView;
	/** 联系客服 */
	private TextView customerServiceView;

	/** 挂号费确认 */
	private TextView ygPriceConfirmView;
	/** 原价 */
	private TextView priceConfirmView;

	/** 提交支付 */
	private Button payButton;

	/** 预约信息 */
	private YGUserAppointment appointment;
	/**
	 * Starts false, but initData calls toggleAdvisory once, so the consult notice is already
	 * ticked when the screen opens; each tap on the icon flips it, and submitAppointment refuses
	 * to send while it is false.
	 */
	private boolean isConsultChecked;

	/**
	 * The keys written here must match the ones start copies and initData reads. The old-version
	 * path stores two JSON strings plus the register type "DOCTOR". Otherwise it stores one
	 * YGUserAppointment under "reservationInfo" with the same two objects and type.
	 */
	public static Bundle createArguments(Context context, YGDepartmentDoctor departmentDoctor, YGDoctor doctor) {
		Bundle arguments = new Bundle();
		if (CompatUtils.isOldVersion(context)) {
			arguments.putString("reservation_info_department_doctor_str", JsonUtils.toJson(departmentDoctor));
			arguments.putString("reservation_info_doctor_str", JsonUtils.toJson(doctor));
			arguments.putString("reservation_info_register_type", "DOCTOR");
		} else {
			YGUserAppointment appointment = new YGUserAppointment();
			appointment.departmentDoctor = departmentDoctor;
			appointment.doctor = doctor;
			appointment.registerType = "DOCTOR";
			arguments.putParcelable("reservationInfo", appointment);
		}
		return arguments;
	}

	/**
	 * With no current user the intent targets the login action and names this screen's action
	 * under "target_intent_action_key", so the same extras travel through login. With null
	 * arguments the intent carries no appointment, and on the parcelable path initData then shows
	 * an error and finishes.
	 */
	public static void start(Context context, Bundle arguments) {
		Intent intent = new Intent();
		if (loadCurrentUser()) {
			intent.setAction("cn.valmevex.mydoctor.intent.action.other.ReservationConfirmOnline");
		} else {
			intent.setAction("cn.valmevex.mydoctor.intent.action.user.Login");
			intent.putExtra("target_intent_action_key",
					"cn.valmevex.mydoctor.intent.action.other.ReservationConfirmOnline");
		}
		if (arguments != null) {
			// The old-version path copies only the three known string keys, while the other path
			// copies the whole Bundle.
			if (CompatUtils.isOldVersion(context)) {
				intent.putExtra("reservation_info_department_doctor_str",
						arguments.getString("reservation_info_department_doctor_str"));
				intent.putExtra("reservation_info_doctor_str",
						arguments.getString("reservation_info_doctor_str"));
				intent.putExtra("reservation_info_register_type",
						arguments.getString("reservation_info_register_type"));
			} else {
				intent.putExtras(arguments);
			}
		}
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.a_reservation_confirm_online;
	}

	@Override
	protected void initTitleBar() {
		navigationBar.showLeftArrow();
		navigationBar.setTitle(getString(R.string.nav_title_reservation_confirm_online));
	}

	@Override
	protected void initViews() {
		tvDoctorName = (TextView) findViewById(R.id.tv_reservation_doctor_name);
		hospitalView = (TextView) findViewById(R.id.tv_reservation_hospital);
		sectionView = (TextView) findViewById(R.id.tv_reservation_section);
		timeSelectorLayout = (LinearLayout) findViewById(R.id.ll_reservation_time_selector);
		timeLayout = (LinearLayout) findViewById(R.id.ll_reservation_time);
		timeView = (TextView) findViewById(R.id.tv_reservation_time);
		timeAmView = (TextView) findViewById(R.id.tv_reservation_time_am);
		ygPriceView = (TextView) findViewById(R.id.tv_yg_price);
		priceView = (TextView) findViewById(R.id.tv_price);
		discountLayout = (LinearLayout) findViewById(R.id.ll_reservation_discount);
		peopleSelectorLayout = (LinearLayout) findViewById(R.id.ll_reservation_people_selector);
		cutLayout = (RelativeLayout) findViewById(R.id.rl_reservation_cut);
		peopleNameView = (TextView) findViewById(R.id.tv_reservation_people_name);
		peoplePhoneView = (TextView) findViewById(R.id.tv_reservation_people_phone);
		peopleIdCardView = (TextView) findViewById(R.id.tv_reservation_people_id_card);
		peopleCutLayout = (LinearLayout) findViewById(R.id.ll_reservation_people_cut);
		defaultInfoLayout = (LinearLayout) findViewById(R.id.ll_reservation_default_info);
		infoNumView = (TextView) findViewById(R.id.tv_reservation_info_num);
		infoDetailsLayout = (LinearLayout) findViewById(R.id.ll_reservation_info_details);
		infoDetailsView = (TextView) findViewById(R.id.tv_reservation_info_details);
		advisoryNoticeImage = (ImageView) findViewById(R.id.iv_reservation_advisory_notice);
		consultView = (TextView) findViewById(R.id.tv_reservation_consult);
		customerServiceView = (TextView) findViewById(R.id.tv_reservation_customer_service);
		ygPriceConfirmView = (TextView) findViewById(R.id.tv_yg_price_confirm);
		priceConfirmView = (TextView) findViewById(R.id.tv_price_confirm);
		payButton = (Button) findViewById(R.id.btn_pay);
	}

	/**
	 * Replacing the stored intent makes later getIntent calls see the newest one. This method does
	 * not re-read or re-render the appointment itself.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Listeners, the chat login and the first toggleAdvisory run before the intent is parsed. As a
	 * result, the error-and-finish branches below still run with those already in place.
	 */
	@Override
	protected void initData() {
		bindClickListeners();
		initLoginCallback();
		loginEaseMob();
		toggleAdvisory();

		Intent intent = getIntent();
		if (intent != null) {
			if (CompatUtils.isOldVersion(context)) {
				// 初始化数据
				appointment = new YGUserAppointment();
				try {
					// On the old-version path every field comes from a JSON string. Any parse
					// exception shows an error and finishes, and the null and empty checks after
					// the try also catch fields that were left unset.
					JSONObject departmentDoctor = new JSONObject(
							intent.getStringExtra("reservation_info_department_doctor_str"));
					appointment.departmentDoctor = JsonUtils.fromJson(departmentDoctor, YGDepartmentDoctor.class);

					JSONObject doctor = new JSONObject(
							intent.getStringExtra("reservation_info_doctor_str"));
					appointment.doctor = JsonUtils.fromJson(doctor, YGDoctor.class);

					// The raw register type string goes through JsonUtils.parseRegisterType and is
					// stored back as that result's string form.
					appointment.registerType = JsonUtils
							.parseRegisterType(
									intent.getStringExtra("reservation_info_register_type"))
							.toString();
				} catch (Exception e) {
					e.printStackTrace();
					CompatUtils.showError(context);
					finish();
				}
				if (appointment.departmentDoctor != null && appointment.doctor != null
						&& !StringUtils2.isEmpty(appointment.registerType)) {
					renderAppointment();
					openHospitalDetail(appointment);
				} else {
					CompatUtils.showError(context);
					finish();
				}
			} else {
				// On the parcelable path only a null appointment is rejected. Its doctor and
				// departmentDoctor are not checked here before rendering.
				appointment = intent.getParcelableExtra("reservationInfo");
				if (appointment != null) {
					renderAppointment();
					openHospitalDetail(appointment);
				} else {
					CompatUtils.showError(context);
					finish();
				}
			}
		} else {
			CompatUtils.showError(context);
			finish();
		}
		// A view holds a single click listener, so this second call sets the same listener again
		// rather than adding another.
		bindClickListeners();
	}

	private void bindClickListeners() {
		timeSelectorLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		peopleSelectorLayout.setOnClickListener(this);
		peopleCutLayout.setOnClickListener(this);
		infoNumView.setOnClickListener(this);
		advisoryNoticeImage.setOnClickListener(this);
		consultView.setOnClickListener(this);
		customerServiceView.setOnClickListener(this);
		payButton.setOnClickListener(this);
	}

	/**
	 * The name and hospital lines are guarded, but the price, sales and disclaimer steps read
	 * departmentDoctor, its hospital and its sales list directly. They therefore require all of
	 * these to be set.
	 */
	private void renderAppointment() {
		// 初始绑定医生数据
		if (appointment.doctor != null) {
			tvDoctorName.setText(appointment.doctor.name);
		}
		// 初始绑定医院/科室
		if (appointment.departmentDoctor != null) {
			hospitalView.setText(appointment.departmentDoctor.hospital.name);
			sectionView.setText(appointment.departmentDoctor.department.name);
		}
		// 挂号费
		PriceUtils.formatPrice(context, ygPriceConfirmView, priceConfirmView, appointment.departmentDoctor.ygPrice,
				appointment.departmentDoctor.price);
		PriceUtils.formatPrice(context, ygPriceView, priceView, appointment.departmentDoctor.ygPrice,
				appointment.departmentDoctor.price);
		showSales();
		showDisclaimer();
	}

	private void showSales() {
		// Only the first sale in the list is shown, as one inflated tag, and an empty list adds
		// nothing. Each call appends to discountLayout, so calling it again would add a second
		// tag.
		if (appointment.departmentDoctor.sales.size() != 0) {
			LinearLayout linearLayout = (LinearLayout) View.inflate(this, R.layout.inflate_hospital_sale, null);
			// Both values are -2, that is WRAP_CONTENT for width and height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
			TextView nameView = (TextView) linearLayout.findViewById(R.id.tv_sale_name);
			TextView titleView = (TextView) linearLayout.findViewById(R.id.tv_sale_title);
			titleView.setVisibility(View.VISIBLE);
			nameView.setText(appointment.departmentDoctor.sales.get(0).name);
			titleView.setText(appointment.departmentDoctor.sales.get(0).title);

			// One parsed colour drives both the tag outline and its text.
			int color = ColorUtils.parseColor(appointment.departmentDoctor.sales.get(0).colorHEX);
			// The cast requires the name view's background to be a GradientDrawable. The stroke
			// takes its width from a dimension resource, and the transparent fill turns the tag
			// into an outlined label.
			GradientDrawable drawable = (GradientDrawable) nameView.getBackground();
			drawable.setStroke((int) getResources().getDimension(R.dimen.normal_width_1), color);
			drawable.setColor(Color.TRANSPARENT);
			nameView.setTextColor(color);
			titleView.setTextColor(getResources().getColor(R.color.color_normal_4));

			discountLayout.addView(linearLayout, params);
		}
	}

	/**
	 * 显示免责信息
	 */
	private void showDisclaimer() {
		// A non-empty hospital disclaimer replaces the default block, which holds the customer
		// service number. With no disclaimer, the default block is shown instead.
		if (!StringUtils2.isEmpty(appointment.departmentDoctor.hospital.disclaimer)) {
			defaultInfoLayout.setVisibility(View.GONE);
			infoDetailsLayout.setVisibility(View.VISIBLE);
			infoDetailsView.setText(appointment.departmentDoctor.hospital.disclaimer);
		} else {
			defaultInfoLayout.setVisibility(View.VISIBLE);
			infoDetailsLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		// Several views share one action. Both the empty time selector and the filled time row
		// reopen the picker, so a chosen time can be changed, and both patient views open the
		// patient list.
		switch (view.getId()) {
		case R.id.tv_reservation_info_num:
			callCustomerService();
			break;
		case R.id.tv_reservation_customer_service:
			openCustomerService();
			break;
		case R.id.ll_reservation_time:
		case R.id.ll_reservation_time_selector:
			showDatePicker();
			break;
		case R.id.ll_reservation_people_selector:
		case R.id.ll_reservation_people_cut:
			choosePatient();
			break;
		case R.id.iv_reservation_advisory_notice:
			toggleAdvisory();
			break;
		case R.id.tv_reservation_consult:
			openConsultAnnouncement();
			break;
		case R.id.btn_pay:
			submitAppointment();
			break;
		default:
			break;
		}
	}

	private void showDatePicker() {
		// The picker allows dates from now up to the last day of 2099 and starts on today's date.
		Calendar rightNow = Calendar.getInstance();
		Calendar maxDate = new GregorianCalendar(2099, Calendar.DECEMBER, 31);
		Calendar selectedDate = Calendar.getInstance();
		DialogHelper.showDatePicker(context, rightNow.getTime(), maxDate.getTime(), selectedDate.getTime(),
				new DialogHelper.DateSelectListener() {

					@Override
					public void onDateSelected(Date date, int time) {
						// The callback writes date and time into the shared appointment, then
						// swaps the empty selector for the filled row. The time text comes from
						// appointment.getFormatTime, so it must run after appointment.time is set.
						appointment.date = date;
						timeView.setText(DateUtils.formatDate(date));
						timeSelectorLayout.setVisibility(View.GONE);
						timeLayout.setVisibility(View.VISIBLE);
						appointment.time = time;
						timeAmView.setText(appointment.getFormatTime(context));
					}
				});
	}

	/**
	 * 选择就诊人
	 */
	private void choosePatient() {
		Intent intent = new Intent(context, PatientListActivity.class);
		intent.putExtra("key_type", 3);
		// Request code 100 is the value onActivityResult matches to accept the returned patient.
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The outer switch is on resultCode and the inner one on requestCode. Cancelled or failed
		// results, and other requests, leave the patient unchanged.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 100:
				Parcelable patient = data.getParcelableExtra("response_patient_key");
				// The instanceof test also rejects null, and it ignores any parcelable that is not
				// a YGPatient.
				if (patient != null && patient instanceof YGPatient) {
					appointment.patient = (YGPatient) patient;
					refreshPatient();
				}
				break;
			default:
				break;
			}
		default:
			break;
		}
	}

	/**
	 * With a patient set, the picker row gives way to the info card and the change-patient link.
	 * An empty name, phone or ID leaves whatever text that view already held. Otherwise the picker
	 * row comes back.
	 */
	private void refreshPatient() {
		if (appointment.patient != null) {
			peopleSelectorLayout.setVisibility(View.GONE);
			cutLayout.setVisibility(View.VISIBLE);
			peopleCutLayout.setVisibility(View.VISIBLE);
			if (!StringUtils2.isEmpty(appointment.patient.name)) {
				peopleNameView.setText(appointment.patient.name);
			}
			if (!StringUtils2.isEmpty(appointment.patient.phone)) {
				peoplePhoneView.setText(appointment.patient.phone);
			}
			if (!StringUtils2.isEmpty(appointment.patient.idCode)) {
				// The ID number is shown only through StringUtils2.maskIdCard.
				peopleIdCardView.setText(StringUtils2.maskIdCard(appointment.patient.idCode));
			}
		} else {
			peopleSelectorLayout.setVisibility(View.VISIBLE);
			cutLayout.setVisibility(View.GONE);
			peopleCutLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 呼叫电话
	 */
	private void callCustomerService() {
		// The number stored under "customerPhoneNumInServer" in the "yg_config" preferences is
		// used when present. Otherwise the bundled string resource is dialled.
		String num = PreferenceUtils.getString(this, "yg_config", "customerPhoneNumInServer",
				getResources().getString(R.string.a_reservation_info_num));
		DialUtil.dialNumber(context, num);
	}

	/**
	 * 切换咨询
	 */
	private void toggleAdvisory() {
		isConsultChecked = !isConsultChecked;
		advisoryNoticeImage.setActivated(isConsultChecked);
	}

	/**
	 * 打开咨询公告
	 */
	private void openConsultAnnouncement() {
		Intent intent = new Intent(context, AnnouncementActivity.class);
		intent.putExtra("model", "consult");
		intent.putExtra("title", getString(R.string.nav_title_consult_announcement));
		startActivity(intent);
	}

	/**
	 * 打开客服
	 */
	private void openCustomerService() {
		// This only records a tracking event and opens no screen.
		trackEvent("预约确认单_联系客服");
	}

	/**
	 * 提交预约
	 */
	private void submitAppointment() {
		// Checks run in order: a patient first, then the ticked consult notice. The chosen date
		// and time are not checked here.
		if (appointment != null) {
			if (appointment.patient == null) {
				ToastUtils.showTextResource(context, R.string.a_reservation_please_choose_patient);
			} else if (!isConsultChecked) {
				ToastUtils.showTextResource(this, R.string.a_reservation_please_select_consult);
			} else {
				showLoading();
				// The loading indicator is dismissed on both success and failure. onFailure also
				// hands the error to the base callback first.
				AppointmentService.submit(appointment, new RequestCallback<YGUserAppointment>() {

					@Override
					public void onSuccess(YGUserAppointment appointment) {
						dismissLoading();
						handleAppointment(appointment);
					}

					@Override
					public void onFailure(HttpError error) {
						super.onFailure(error);
						dismissLoading();
					}
				});
			}
		}
	}

	/**
	 * A null reply only finishes this screen. Otherwise the appointment list opens first, and for
	 * type "ONLINE" the payment screen opens on top of it. The type must be non-null for the
	 * equals call.
	 */
	private void handleAppointment(YGUserAppointment appointment) {
		if (appointment != null) {
			openAppointmentList();
			if (appointment.type.equals("ONLINE")) {
				// 判断 类型为在线预约
				startPayment(appointment);
			} 
		}
		// Finishing in every case takes the confirmation form off the back stack after a submit.
		finish();
	}

	/**
	 * 跳转付款
	 * 
	 * @param appointment
	 */
	private void startPayment(YGUserAppointment appointment) {
		// The hospital is opened by the hospitalName returned from the server before the payment
		// screen starts.
		openHospitalDetailByName(appointment);

		Intent intent = new Intent(context, SelectPaymentMethodActivity.class);
		// The payment entity carries the server's id, creation time and ygPrice. bizType is
		// "appointment", and AppointmentPayBehavior wraps the returned appointment.
		PayEntity entity = new PayEntity();
		entity.createdAt = appointment.createdAt;
		entity.ygPrice = appointment.ygPrice;
		entity.payBehavior = new AppointmentPayBehavior(appointment);
		entity.id = appointment.id;
		entity.bizType = "appointment";
		intent.putExtra("pay_entity_key", entity);
		startActivity(intent);
	}

	/**
	 * 打开预约列表
	 */
	private void openAppointmentList() {
		MultiAppointmentsActivity.start(this, 0);
	}

	/**
	 * Back does not leave at once: a confirm dialog with an empty title asks first. Only result 1
	 * runs the normal back action, and any other result keeps the form open.
	 */
	@Override
	public void onBackPressed() {
		// 弹出确认提示框
		String message = getResources().getString(R.string.a_reservation_back_info);
		String negative = getResources().getString(R.string.a_reservation_back_cancel);
		String positive = getResources().getString(R.string.dialog_true);
		DialogHelper.showConfirmDialog(context, "", message, negative, positive, false,
				new DialogHelper.ConfirmDialogListener() {

					@Override
					public void onButtonClick(int result) {
						if (result == 1) {
							// The qualified super call is needed because this code runs inside the
							// anonymous listener, not the activity.
							ReservationConfirmOnlineActivity.super.onBackPressed();
						}
					}
				});
	}

	/**
	 * Opens the hospital only when the whole chain down to a non-empty hospital name is present.
	 * Otherwise it does nothing.
	 */
	private void openHospitalDetail(YGUserAppointment appointment) {
		if (appointment != null && appointment.departmentDoctor != null
				&& appointment.departmentDoctor.hospital != null
				&& !StringUtils2.isEmpty(appointment.departmentDoctor.hospital.name)) {
			HospitalNavigator.openHospital(context, appointment.departmentDoctor.hospital.name);
		}
	}

	/**
	 * Uses the flat hospitalName field from the server reply rather than the nested
	 * departmentDoctor hospital.
	 */
	private void openHospitalDetailByName(YGUserAppointment appointment) {
		if (appointment != null && !StringUtils2.isEmpty(appointment.hospitalName)) {
			HospitalNavigator.openHospitalByName(context, appointment.hospitalName);
		}
	}

}
