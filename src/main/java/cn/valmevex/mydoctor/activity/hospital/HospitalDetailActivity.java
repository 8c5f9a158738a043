/*
 * Shows one hospital's detail page, either from a hospital object already set when the page opens
 * or by fetching it by the "id" intent extra when that object is absent or its departments or
 * sales lists are empty. The fetched or existing hospital is bound into a HospitalDetailCell and
 * every view is logged to the analytics services. Calling the hospital registers a call-state
 * listener, and when the call ends the next onResume creates an appointment of type "PHONE". The
 * appointment is created either for the signed-in user or with a device-id token that needs the
 * phone-state permission, and then a dialog asks whether it succeeded. A broadcast receiver
 * replaces edited comments in place, and a separate path asks for location permission before
 * locating the user or opening the hospital address on a map.
 */
package cn.valmevex.mydoctor.activity.hospital;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.CorrectionActivity;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.activity.appointment.AppointmentFailureActivity;
import cn.valmevex.mydoctor.activity.appointment.ReservationConfirmPhoneActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.cell.HospitalDetailCell;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.constants.StringKeys;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.EntityViewHolder;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.JsonEntityMapper;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.mission.ui.MissionUi;
import cn.valmevex.mydoctor.missionguide.HospitalDetailGuide;
import cn.valmevex.mydoctor.model.YGComment;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.model.YGSale;
import cn.valmevex.mydoctor.model.YGUserAppointment;
import cn.valmevex.mydoctor.listener.CallStateListener;
import cn.valmevex.mydoctor.receiver.DataReceiver;
import cn.valmevex.mydoctor.utils.AppointmentApi;
import cn.valmevex.mydoctor.utils.DeviceUtils;
import cn.valmevex.mydoctor.utils.LocationUtil;
import cn.valmevex.mydoctor.utils.PermissionUtils;
import cn.valmevex.mydoctor.utils.analytics.CityManager;
import cn.valmevex.mydoctor.utils.analytics.SplashManager;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.StatService;
import com.chinaway.framework.swordfish.network.http.s;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.DialUtil;
import com.valmevex.yuguolibrary.text.PermissionUtil;
import com.valmevex.yuguolibrary.text.ScreenUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import org.json.JSONObject;

/**
 * 医院详情
 */
public class HospitalDetailActivity extends BaseHospitalDetailActivity {

	/**
	 * Asked for only on the device-id token path in requestCallPermission, under request code
	 * 4097.
	 */
	private static final String[] phonePermissions = {Manifest.permission.READ_PHONE_STATE};
	/**
	 * Asked for by requestLocation under request code 4102.
	 */
	private static final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION};

	/**
	 * Read from the "isWebViewKey" extra; when true, pressing back starts MainActivity before this
	 * page finishes.
	 */
	private boolean fromWebView;

	private LinearLayout customPhoneLayout;
	private LinearLayout counselingLayout;
	private LinearLayout detailLayout;
	private Button correctionButton;
	/**
	 * 医院详情ID
	 */
	public String hospitalId;
	/**
	 * Compared with StringKeys.notificationType in onBackPressed to tell whether the page was
	 * opened from a notification.
	 */
	public String type;
	/**
	 * Held so stopListeningCallState can unregister it; dialPhone stops any previous listener
	 * first, so at most one is registered at a time.
	 */
	private CallStateListener phoneStateListener;

	/**
	 * 刷新Flag
	 */
	private boolean needsReload = false;


	/**
	 * Stays null until addDetailCell runs, which is why the counseling click checks it before
	 * delegating.
	 */
	EntityViewHolder<YGHospital> detailCell;

	@Override
	protected int getLayoutId() {
		return R.layout.a_hospital_detail;
	}

	/**
	 * Wires the two phone rows and the correction button to onClick, then shows the guide dialog.
	 */
	@Override
	protected void initData() {
		customPhoneLayout = (LinearLayout) findViewById(R.id.ll_phone_custom);
		counselingLayout = (LinearLayout) findViewById(R.id.ll_phone_counseling);
		detailLayout = (LinearLayout) findViewById(R.id.ll_hospital_detail);
		counselingLayout.setOnClickListener(this);
		customPhoneLayout.setOnClickListener(this);

		correctionButton = (Button) findViewById(R.id.btn_correction);
		correctionButton.setOnClickListener(this);
		showHospitalDetailGuide();
	}

	/**
	 * Chooses among three paths: a hospital with complete lists is rendered and logged at once, a
	 * hospital with missing lists is refetched by its own id, and with no hospital the intent id
	 * is fetched. For example, a hospital with empty sales sets hospitalId from hospital.id and
	 * calls loadHospitalDetail.
	 */
	private void trackHospitalView() {
		showLoading();
		if (hospital != null) {
			if (hasMissingData()) {
				hospitalId = hospital.id;
				loadHospitalDetail();
			} else {
				addDetailCell();
				// Cleared first so keys left by an earlier event are not sent with this one.
				eventParams.clear();
				eventParams.put("HospitalID", hospital.id);
				eventParams.put("name", hospital.name);
				// Hospital_Count joins name and id with no separator while Hospital_Detail_PV adds
				// one: city "X", name "A", id "7" gives "X_A7" and "X_A_7".
				eventParams.put("Hospital_Count", CityManager.getInstance().getSelectedCity().name + "_" + hospital.name + hospital.id);
				MobclickAgent.onEventValue(context, "Hospital_Count", eventParams, 1);
				eventParams.put("Hospital_Detail_PV", CityManager.getInstance().getSelectedCity().name + "_" + hospital.name + "_" + hospital.id);
				MobclickAgent.onEventValue(context, "Hospital_Detail_PV", eventParams, 1);
				StatService.onEvent(context, "Hospital_Count", CityManager.getInstance().getSelectedCity().name + "_" + hospital.name + "_" + hospital.id);
				StatService.onEvent(context, "Hospital_Detail_PV", CityManager.getInstance().getSelectedCity().name + "_" + hospital.name + "_" + hospital.id);
			}
		} else {
			// With neither a hospital nor an id there is nothing to load, so only the spinner is
			// dismissed and the page stays empty.
			if (!StringUtils2.isNullOrEmpty(hospitalId)) {
				loadHospitalDetail();
			} else {
				dismissLoading();
			}
		}
	}




	@Override
	protected void initListeners() {
		Intent intent = getIntent();
		if (intent != null) {
			hospitalId = intent.getStringExtra("id");
			type = intent.getStringExtra("type");
			fromWebView = intent.getBooleanExtra("isWebViewKey", false);
		}
		// Must run after the extras are read, because the fetch path depends on hospitalId.
		trackHospitalView();
		registerDataReceiver();
	}


	private void registerDataReceiver() {
		IntentFilter filter = new IntentFilter();
		// Maximum priority makes this receiver one of the first to get an ordered
		// "data_refresh_action" broadcast; onDestroy unregisters it.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction("data_refresh_action");
		registerReceiver(dataReceiver, filter);
	}



	@Override
	protected void initViews() {
		super.initViews();
		navigationBar.setTitle(context.getResources().getString(R.string.nav_title_hospital_detail));
	}

	/**
	 * 医院详情覆盖刷新
	 */
	public void loadHospitalDetail() {
		final HospitalDetailActivity activity = this;
		// Substitutes hospitalId into the ":id" path. On success the response replaces the
		// hospital, favourite state is reloaded and the views are logged. On error only the
		// spinner is dismissed, so no detail cell is added.
		new ApiRequest("/hospitals/:id", hospitalId, new HttpResponseHandler<YGHospital>() {
			@Override
			public void handleData(YGHospital entity) {
				activity.hospital = entity;
				activity.loadFavoriteState();
				eventParams.put("HospitalID", hospital.id);
				eventParams.put("name", hospital.name);
				eventParams.put("Hospital_Count", CityManager.getInstance().getSelectedCity().name + "_" + hospital.name + hospital.id);
				MobclickAgent.onEventValue(activity, "Hospital_Count", eventParams, 1);
				eventParams.put("Hospital_Detail_PV", CityManager.getInstance().getSelectedCity().name + "_" + hospital.name + "_" + hospital.id);
				MobclickAgent.onEventValue(HospitalDetailActivity.this.context, "Hospital_Detail_PV", eventParams, 1);
				StatService.onEvent(activity.context, "Hospital_Count", CityManager.getInstance().getSelectedCity().name + "_" + hospital.name + "_" + hospital.id);
				StatService.onEvent(activity.context, "Hospital_Detail_PV", CityManager.getInstance().getSelectedCity().name + "_" + hospital.name + "_" + hospital.id);
				// Runs last because the cell binds the hospital just assigned above.
				activity.addDetailCell();
			}

			@Override
			public void onErrorResponse(s error) {
				super.onErrorResponse(error);
				dismissLoading();
			}
		});
	}


	@Override
	public void onClick(View v) {
		// Called first so the base class still handles the clicks it owns.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ll_phone_custom:
				callHospital();
				break;
			case R.id.ll_phone_counseling:
				// The counseling action goes through the online check and is then handled by the
				// bound detail cell.
				if (PermissionUtils.checkOnlineOrWarn()) {
					if (detailCell != null) {
						((HospitalDetailCell)detailCell).onClickComment(v);
					}
				}
				break;
			case R.id.btn_correction:
				// Correction needs a hospital id, so before the detail loads the button does
				// nothing.
				if (hospital != null && !StringUtils2.isNullOrEmpty(hospital.id)) {
					CorrectionActivity.start(context, "Hospital", hospital.id);
				}
				break;
		}
	}

	private void callHospital() {
		// Does nothing when the hospital or its phone number is missing, so no event is logged and
		// no dialog is shown.
		if (hospital != null && !StringUtils2.isNullOrEmpty(hospital.phoneNumber)) {
			eventParams.clear();
			eventParams.put("HospitalID", hospital.id);
			eventParams.put("name", hospital.name);
			MobclickAgent.onEvent(context, "Book_Hospital", eventParams);
			eventParams.clear();
			String tmpStr = CityManager.getInstance().getSelectedCity().name + hospital.name + hospital.id;
			eventParams.put("Hospital_Call_Count", tmpStr);
			MobclickAgent.onEventValue(context, "Hospital_Call_Count", eventParams, 1);
			StatService.onEvent(context, "Hospital_Detail", "预约");
			StatService.onEvent(context, "Hospital_Call_Count", tmpStr);
			String customPhoneStr = "";
			YGSale hospitalSale;
			// Takes the name of the first sale whose type is "OTHER" as the custom phone text for
			// the dialog; if none matches, an empty string is passed.
			for (int i = 0; i < hospital.sales.size(); i++) {
				hospitalSale = hospital.sales.get(i);
				if (hospitalSale.type.equals("OTHER")) {
					customPhoneStr = hospitalSale.name;
					break;
				}
			}
			DialogHelper.showCallPhoneDialog(this, customPhoneStr, new DialogHelper.ActionListener() {
				@Override
				public void onAction(int action) {
					switch (action) {
						// Only action 1 dials; other actions close the dialog without calling.
						case 1:
							dialPhone();
							break;
					}
				}
			});
		}
	}

	private void dialPhone() {
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Unregisters any listener left from an earlier dial before creating a new one.
		stopListeningCallState();
		//实例化自定义拨打电话状态监听
		phoneStateListener = new CallStateListener(new CallStateListener.CallStateCallback() {
			@Override
			public void onCallFinished() {
				// These flags make the next onResume create an appointment with appointmentType
				// "PHONE", and the listener removes itself after the first finished call.
				needsReload = true;
				hospital.appointmentType = "PHONE";
				stopListeningCallState();
			}
		});
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		if (!StringUtils2.isNullOrEmpty(hospital.phoneNumber)) {
			// When ApiUrls.isProduction is false, a fixed number is dialled instead of the
			// hospital's.
			String number = ApiUrls.isProduction ? hospital.phoneNumber : "10010";
			DialUtil.dialNumber(this, number);
		} else {
			ToastUtils.showTextResource(context, R.string.common_business_empty_appointment_phone_num);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("HospitalDetailActivity");
		StatService.onPageStart(this, context.getResources().getString(R.string.nav_title_hospital_detail));
		// Reloaded on every resume so the favourite state reflects changes made on other screens.
		loadFavoriteState();
		// 有更新，刷新页面
		if (needsReload) {
			// Returning from a finished call starts appointment creation; the flag is reset so
			// later resumes don't create it again.
			requestCallPermission();
			needsReload = false;
		}
	}

	/**
	 * Signed-in path: creates a "HOSPITAL" appointment with the appointment type set by the call
	 * listener, then shows the result dialog.
	 */
	private void requestAppointment() {
		final HospitalDetailActivity activity = this;
		AppointmentApi.createAppointment("HOSPITAL", hospital.appointmentType, hospital.id, new HttpResponseHandler<YGUserAppointment>() {
			@Override
			public void handleData(YGUserAppointment yGUserAppointment) {
				showAppointmentResult(activity, yGUserAppointment);
			}

			@Override
			public void onErrorResponse(s error) {
				super.onErrorResponse(error);
			}
		});
	}

	/**
	 * Token path used when loadCurrentUser returns false; the token is the device id obtained
	 * after the phone-state permission check.
	 */
	private void requestAppointmentWithToken(String token) {
		final HospitalDetailActivity activity = this;
		AppointmentApi.createAppointmentWithToken(token, "HOSPITAL", hospital.appointmentType, hospital.id, new HttpResponseHandler<YGUserAppointment>() {
			@Override
			public void handleData(YGUserAppointment yGUserAppointment) {
				showAppointmentResult(activity, yGUserAppointment);
			}

			@Override
			public void onErrorResponse(s error) {
				super.onErrorResponse(error);
			}

			// Overridden empty so an empty response shows no toast.
			@Override
			public void showNoDataToast() {

			}
		});
	}

	/**
	 * Static bridge that lets the response callbacks pass the result to the activity they
	 * captured.
	 */
	private static void showAppointmentResult(final HospitalDetailActivity activity, final YGUserAppointment yGUserAppointment) {
		activity.showAppointmentDialog(yGUserAppointment);
	}

	/**
	 * Action 0 logs a failed booking and opens the failure page with the appointment id. Action 1
	 * logs success and opens the phone-confirmation page built from the appointment. Other actions
	 * do nothing.
	 */
	private void showAppointmentDialog(final YGUserAppointment yGUserAppointment) {
		DialogHelper.showAppointmentDialog(this, new DialogHelper.ActionListener() {
			@Override
			public void onAction(int action) {
				Bundle bundle;
				switch (action) {
					case 0:
						eventParams.clear();
						eventParams.put("Result_Book", "fail");
						MobclickAgent.onEvent(context, "Result_Book", eventParams);
						StatService.onEvent(context, "Doc_Detail", "失败预约");
						AppointmentFailureActivity.start(context, yGUserAppointment.id);
						break;
					case 1:
						eventParams.clear();
						eventParams.put("Result_Book", "success");
						MobclickAgent.onEvent(context, "Result_Book", eventParams);
						StatService.onEvent(context, "Doc_Detail", "成功预约");
						bundle = ReservationConfirmPhoneActivity.buildArguments(context, yGUserAppointment);
						ReservationConfirmPhoneActivity.launch(context, bundle);
						break;
				}
			}
		});
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page timing that onResume started, under the same page names.
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("HospitalDetailActivity");
		StatService.onPageEnd(this, context.getResources().getString(R.string.nav_title_hospital_detail));
	}


	@Override
	public void onBackPressed() {
		// Pages opened from a notification or a web view start MainActivity before finishing.
		// Otherwise, if SplashManager reports isHasGoAds, its pending jump is resumed. In both
		// cases super then finishes this page.
		if ((!StringUtils2.isNullOrEmpty(type) && StringKeys.notificationType.equals(type)) || fromWebView) {
			startActivity(new Intent(this, MainActivity.class));
		} else if (SplashManager.getInstance().isHasGoAds()) {
			SplashManager.getInstance().resumeJump(context);
		}
		super.onBackPressed();
	}

	/**
	 * 是否缺少数据
	 *
	 * @return true 缺少数据
	 */
	private boolean hasMissingData() {
		// True when either list is null or empty. For example, three departments and no sales
		// returns true, so the caller refetches.
		if (hospital.departments == null || hospital.departments.size() <= 0
				|| hospital.sales == null || hospital.sales.size() <= 0) {
			return true;
		}
		return false;
	}

	private void addDetailCell() {
		// Each call inflates and appends a new view, and the previous cell reference is replaced.
		View view = layoutInflater.inflate(R.layout.c_hospital_detail, null);
		detailCell = new HospitalDetailCell(this);
		detailCell.bind(hospital, view);
		detailLayout.addView(view);
		dismissLoading();
		// Online hospitals also get the banner toast under the navigation bar.
		if (hospital.isOnline) {
			showTopToast();
		}
	}

	/**
	 * 显示TOP提示信息
	 */
	private void showTopToast() {
		View viewToast = View.inflate(context, R.layout.i_hospital_top_toast, null);
		TextView tvToast = ((TextView) viewToast.findViewById(R.id.tv_toast));
		ViewGroup.LayoutParams layoutParams = tvToast.getLayoutParams();
		// Stretches the toast text to the full screen width.
		layoutParams.width = ScreenUtil.getScreenWidth();
		tvToast.setLayoutParams(layoutParams);
		// The offset equals the navigation bar height, so the toast appears just below the bar.
		int yOffset = navigationBar.getBarBottomY() - navigationBar.getBarTopY();
		ToastUtils.showViewToast(context, viewToast, Gravity.TOP, 0, yOffset);
	}

	/**
	 * 刷新评论
	 *
	 * @param comment
	 */
	public void updateComment(YGComment comment) {
		// Ignores a null comment or a comment that arrives before the hospital has loaded.
		if (comment == null || hospital == null) {
			return;
		}
		for (int i = 0; i < hospital.comments.size(); i++) {
			YGComment curComment = hospital.comments.get(i);
			// A comment matches only if both its entity type and its id match. The first match is
			// replaced at the same index so the list order is kept, and the cell is redrawn; with
			// no match nothing changes.
			if (curComment.getEntityType() == comment.getEntityType()
					&& curComment.id.equals(comment.id)) {
				hospital.comments.remove(i);
				hospital.comments.add(i, comment);
				detailCell.updateView();
				break;
			}
		}
	}

	/**
	 * Only onReceive acts, and only for "Comment" entities; JSON or mapping failures are printed
	 * and ignored.
	 */
	public DataReceiver dataReceiver = new DataReceiver() {
		@Override
		protected void onRemoved(int requestCode, String actionType, String entityType) {
		}

		@Override
		protected void onAdded(int requestCode, String actionType, String entityType) {
		}

		@Override
		public void onReceive(String entityType, String entitySerialized) {
			if (entityType.equals("Comment")) {
				try {
					JSONObject jSonEntity = new JSONObject(entitySerialized);
					YGComment comment = JsonEntityMapper.jsonToEntity(jSonEntity, YGComment.class);
					updateComment(comment);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		if (dataReceiver != null) {
			// Unregisters the receiver registered in initListeners and then drops it.
			unregisterReceiver(dataReceiver);
		}
		dataReceiver = null;
		// Stops call-state callbacks so onCallFinished cannot fire after the page is gone.
		stopListeningCallState();
		super.onDestroy();
	}

	private void stopListeningCallState() {
		// Does nothing when no listener is held, so repeated calls from dialPhone, the callback
		// and onDestroy are harmless.
		if (phoneStateListener != null) {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			}
			phoneStateListener = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Kept across the permission request so the result handler knows whether to open the map after
	 * locating.
	 */
	private boolean pendingLocation;

	public void requestLocation(boolean pending) {
		pendingLocation = pending;
		// On Android M and later without the permission, the request is made and the work
		// continues in onRequestPermissionsResult; otherwise it locates at once and opens the
		// address when requested.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtil.hasAllPermissions(this, locationPermissions)) {
			requestPermissions(locationPermissions, 4102);
		} else {
			LocationHelper.locate(this);
			if (pendingLocation && hospital != null) {
				LocationUtil.openAddressLocation(this, hospital.shortName, hospital.address, hospital.latitude, hospital.longitude);
			}
		}
	}

	private void requestCallPermission() {
		// When loadCurrentUser returns false, the token path needs the phone-state permission
		// first; otherwise the signed-in request is sent directly.
		if (!loadCurrentUser()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtil.hasAllPermissions(HospitalDetailActivity.this, phonePermissions)) {
				HospitalDetailActivity.this.requestPermissions(phonePermissions, 4097);
			} else {
				requestAppointmentWithToken(DeviceUtils.getDeviceId());
			}
		} else {
			requestAppointment();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		boolean allGranted = PermissionUtil.allGranted(grantResults);
		switch (requestCode) {
			// When location is granted, the map SDK is initialised before locating, and the method
			// returns without calling super; when it is denied, an explanation dialog is shown.
			case 4102:
				if (allGranted) {
					SDKInitializer.initialize(ValmevexApplication.instance);
					LocationHelper.locate(this);
					if (pendingLocation && hospital != null) {
						LocationUtil.openAddressLocation(this, hospital.shortName, hospital.address, hospital.latitude, hospital.longitude);
					}
					return;
				} else {
					showPermissionDialog(permissions, getString(R.string.permission_request_access_fine_location_info), true);
				}
				return;
			// If the phone-state permission is denied, the dialog is shown and the attempt is
			// still recorded through recordAppointment, and control falls through to super.
			case 4097:
				if (allGranted) {
					requestAppointmentWithToken(DeviceUtils.getDeviceId());
				} else {
					showPermissionDialog(permissions, getString(R.string.permission_request_create_appointment_info), true);
					recordAppointment();
				}
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	private void recordAppointment() {
		// Falls back to the intent id when no hospital has loaded; the response is ignored.
		AppointmentApi.recordAppointment(hospital != null ? hospital.id : hospitalId, null, null, new HttpResponseHandler() {
			@Override
			public void handleData(Object response) {

			}
		});
	}


	private void showHospitalDetailGuide(){
		HospitalDetailGuide guide = new HospitalDetailGuide(this);
		// Offsets the guide dialog by the navigation bar height.
		MissionUi.showMissionGuideDialog(context,(int)context.getResources().getDimension(R.dimen.nav_bar_height),guide);
	}
}
