/*
 * Shows a chosen doctor's schedule slot and the hospital's map location. A logged-in user can
 * phone the doctor or the hospital, and when that call ends the screen offers to create the
 * appointment. initView must run before initData, because initData fills the views and the
 * BaiduMap found there. The confirm button opens the dialer and registers TeleListener. That
 * listener tracks oldState, and when a call goes from off-hook back to idle it shows defineDialog.
 * That dialog's OK button calls confirmAppointment and opens OrderDetailActivity with the same
 * extras. onPause, onResume and onDestroy forward lifecycle events to the MapView, and onDestroy
 * also unregisters the call listener.
 */
package cn.valmevex.mydoctor.orders.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.CommonUtils;
import cn.valmevex.mydoctor.base.utils.FileUtils;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.orders.entity.Department;
import cn.valmevex.mydoctor.orders.entity.Doctor;
import cn.valmevex.mydoctor.orders.entity.Hospital;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmAppointmentActivity extends BaseActivity {

	private ImageView doctorAvatar_iv;
	private TextView doctorName_tv;
	private TextView depart_tv;
	private TextView hospital_tv;
	private TextView doctortime_tv;
	private LinearLayout star_layout;
	private TextView titleTextView;
	/**
	 * Read from intent extras in initData and forwarded unchanged to the appointment request and
	 * to OrderDetailActivity.
	 */
	private String scheduleId;
	private String date;
	private String detailTime;
	private Doctor doctor;
	private Hospital hospital;
	private String time;
	private Intent intent;
	private Department department;
	private MapView mMapView = null;
	private Button confirm_bt;
	BaiduMap mBaiduMap = null;
	/**
	 * Collects every star view created by initStar; it is not cleared when the layout is.
	 */
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Placeholder avatar; initData switches it to head_men when the doctor's gender string is
	 * "true".
	 */
	private int defaultHeadRes = R.drawable.head_women;
	private TelephonyManager mTelephonyMgr;// 电话管理器
	private TeleListener mTeleListener = new TeleListener();
	/**
	 * Local codes that oldState uses to remember the last telephony call state seen.
	 */
	public static final int CALL_TYPE_IDEL = 0;// 空闲状态
	public static final int CALL_TYPE_CALLING = 1;// 拨打状态
	public static final int CALL_TYPE_RING = 2;// 响铃状态
	/**
	 * Starts idle, so an idle report arriving right after the listener is registered does not open
	 * the confirmation dialog.
	 */
	private int oldState = CALL_TYPE_IDEL;

	@Override
	protected void initView() {
		// The Baidu map SDK has to be initialized before setContentView inflates the layout
		// containing the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_confirm_appointment);
		doctorName_tv = (TextView) findViewById(R.id.user_name_tv);
		depart_tv = (TextView) findViewById(R.id.doctor_depart_tv);
		hospital_tv = (TextView) findViewById(R.id.doctor_hospital_tv);
		doctortime_tv = (TextView) findViewById(R.id.doctor_time_tv);
		doctorAvatar_iv = (ImageView) findViewById(R.id.user_avatar_iv);
		star_layout = (LinearLayout) findViewById(R.id.star_layout);
		titleTextView = (TextView) findViewById(R.id.tvTop);
		confirm_bt = (Button) findViewById(R.id.confirm_bt);

		confirm_bt.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// Needed for registering TeleListener in onClick and for unregistering it in onDestroy.
		mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

	}

	@Override
	protected void initData() {
		titleTextView.setText("确认预约");
		titleTextView.getPaint().setFakeBoldText(true);
		doctor = getIntent().getParcelableExtra("doctor");
		hospital = getIntent().getParcelableExtra("hospital");
		department = getIntent().getParcelableExtra("department");

		scheduleId = getIntent().getStringExtra("scheduleId");
		date = getIntent().getStringExtra("date");
		detailTime = getIntent().getStringExtra("detailTime");
		// Maps the detailTime codes 1, 2 and 3 to morning, afternoon and evening labels. Any other
		// code leaves time null, and the concatenation below then appends the text "null" after
		// the date.
		String time = null;
		if ("1".equals(detailTime)) {
			time = "上午";
		}
		if ("2".equals(detailTime)) {
			time = "下午";
		}
		if ("3".equals(detailTime)) {
			time = "晚上";
		}

		doctorName_tv.setText(doctor.getName());

		depart_tv.setText(department.getName());
		hospital_tv.setText(hospital.getName());
		doctortime_tv.setText(date + time);

		// The star string is parsed as a float and truncated, e.g. "4.7" becomes 4, which draws 4
		// filled and 1 empty star. Non-numeric text throws NumberFormatException.
		int starNum = (int) Float.parseFloat(doctor.getStar());
		initStar(starNum);

		String latitude = hospital.getLatitude();
		String longitude = hospital.getLongitude();

		// Both coordinates must be non-empty. The map is then centered on the hospital at zoom 14
		// with a marker; otherwise a toast reports the missing location.
		boolean exsit = !TextUtils.isEmpty(latitude)
				& !TextUtils.isEmpty(longitude);
		if (exsit) {
			LatLng point = new LatLng(Double.valueOf(latitude),
					Double.valueOf(longitude));
			MapStatus mapStatus = new MapStatus.Builder().target(point).zoom(14)
					.build();
			MapStatusUpdate msu = MapStatusUpdateFactory
					.newMapStatus(mapStatus);
			mBaiduMap.setMapStatus(msu);
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_marka);
			OverlayOptions option = new MarkerOptions().position(point).icon(
					bitmap);
			mBaiduMap.addOverlay(option);
		} else {
			ToastUtils.show(context, "没有获取到医院经纬度~");
		}

		// Only the exact strings "true" and "false" change the placeholder; other values keep the
		// initial head_women.
		if (doctor != null && doctor.getGender() != null) {
			if (doctor.getGender().equals("true")) {
				defaultHeadRes = R.drawable.head_men;
			} else if (doctor.getGender().equals("false")) {
				defaultHeadRes = R.drawable.head_women;
			}
		} else {
			defaultHeadRes = R.drawable.head_women;
		}

		// The avatar value is a file name under FileUtils.path. It is decoded from local storage
		// only if that file exists; otherwise the gender-based placeholder is shown.
		if (doctor != null && doctor.getAvatar() != null
				&& !TextUtils.isEmpty(doctor.getAvatar())) {
			String path = FileUtils.path + doctor.getAvatar();
			File fi = new File(path);
			if (fi.exists()) {

				doctorAvatar_iv.setImageBitmap(BitmapFactory.decodeFile(fi
						.getPath()));
			} else {
				doctorAvatar_iv.setImageResource(defaultHeadRes);
			}
		} else {
			doctorAvatar_iv.setImageResource(defaultHeadRes);
		}
	}

	/**
	 * Clears the layout, adds starNum filled 9dp squares and then 5 minus starNum empty ones. For
	 * example, 3 gives 3 filled and 2 empty, while 7 gives 7 filled because the second loop's
	 * bound is negative.
	 */
	private void initStar(int starNum) {
		star_layout.removeAllViews();

		// 放置填工底的星星布局
		for (int i = 0; i < starNum; i++) {
			View view = new View(context);
			view.setBackgroundResource(R.drawable.room_select);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					CommonUtils.dip2px(context, 9),
					CommonUtils.dip2px(context, 9));
			view.setLayoutParams(layoutParams);
			// Setting margins after setLayoutParams still applies, because the view holds this
			// same params object. The margins are raw pixels, not dp.
			layoutParams.setMargins(5, 0, 5, 0);
			star_layout.addView(view);

			viewList.add(view);
		}

		// 放置空心星星布局
		for (int i = 0; i < (5 - starNum); i++) {
			View view = new View(context);
			view.setBackgroundResource(R.drawable.room_unselect);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					CommonUtils.dip2px(context, 9),
					CommonUtils.dip2px(context, 9));
			view.setLayoutParams(layoutParams);
			layoutParams.setMargins(5, 0, 5, 0);
			star_layout.addView(view);

			viewList.add(view);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_bt:

			// The doctor's number takes priority over the hospital's; if both are empty, the
			// dialer opens with a bare "tel:" URI.
			String phonenum = "";
			if (!TextUtils.isEmpty(doctor.getPhoneNumber())) {
				phonenum = doctor.getPhoneNumber();
			} else if (!TextUtils.isEmpty(hospital.getPhoneNumber())) {
				phonenum = hospital.getPhoneNumber();
			}
			 
			
			// Only a non-null getUser_2() allows the dial; otherwise the user is sent to
			// LoginActivity and this screen finishes.
			if (ValmevexApplication.getApplication().getUser_2() != null) {
				Uri uri = Uri.parse("tel:" + phonenum);
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
				 // Listening starts after the dialer is launched, so TeleListener sees the call go
				 // off-hook and then return to idle.
				 mTelephonyMgr.listen(mTeleListener,
			                PhoneStateListener.LISTEN_CALL_STATE);
			} else {
				ToastUtils.show(context, "请先登录~");
				intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				finish();
			}
			

			break;

		default:
			break;
		}
	}


	/**
	 * Plain confirmation alert. Its positive button creates the appointment, and it cannot be
	 * dismissed by back or an outside tap.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认预约么？");
		builder.setTitle("提示");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						confirmAppointment();
						ToastUtils.show(context, "预约请求已经发出！");
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setCancelable(false);
		builder.create().show();
	}
	
	
	/**
	 * Custom confirmation dialog shown after a call ends. OK sends the appointment request and
	 * opens OrderDetailActivity at once, without waiting for the server's reply, so the sent toast
	 * appears before the outcome is known.
	 */
	private void defineDialog(){
		
		final Dialog dialog = new Dialog(this, R.style.Transparent);
		dialog.setContentView(R.layout.activity_logout_dialog2);
		dialog.setTitle("提示");
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCancelable(false);
		
		TextView content_text = (TextView) dialog.findViewById(R.id.textview_message);
		content_text.setText(getString(R.string.appointment_dialog));
		
		Button btn_ok = (Button) dialog.findViewById(R.id.button_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.button_cancel);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				confirmAppointment();
				ToastUtils.show(context, "预约请求已经发出！");
				Intent intent = new Intent(context,OrderDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("scheduleId", scheduleId);
				bundle.putString("date", date);
				bundle.putString("detailTime", detailTime);
				bundle.putParcelable("doctor", doctor);
				bundle.putParcelable("hospital", hospital);
				bundle.putParcelable("department", department);
				intent.putExtras(bundle);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				

				dialog.dismiss();
			}
		});
		
		
		dialog.show();
	
	}

	/**
	 * 创建预约订单
	 */
	private void confirmAppointment() {

		// Expects the response as a JSON string with a "data" field. If parsing or the field
		// lookup fails, the exception is only printed and no success toast appears.
		Response.Listener<Object> listener = new Response.Listener<Object>() {

			@Override
			public void onResponse(Object object) {
				try {
					JSONObject obj = new JSONObject((String) object);

					final String data = obj.getString("data");
					LogUtils.i("AppointmentDate="+data);
					ToastUtils.show(context, "预约成功！");
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				 
				LogUtils.i("---------");
				// networkResponse is null when no response arrived (e.g. timeout)
				if (error.networkResponse != null && error.networkResponse.data != null) {
					Log.v("DETAIL:",new String(error.networkResponse.data));
				}
				ToastUtils.show(context, "预约失败，请重试！");

			}
		};


		// The request carries the raw detailTime code, not the morning/afternoon/evening label.
		Map<String, String> params = new HashMap<String, String>();
		params.put("schedule", scheduleId);
		params.put("date", date);
		params.put("time", detailTime);

		RequestUtils.createRequest(context, Urls.getMopHostUrl(),
				"/appointments", true, params, true,
				listener, errorListener);

	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();

	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		// LISTEN_NONE stops call-state callbacks, so the dialog cannot be raised for a destroyed
		// activity.
		mTelephonyMgr.listen(mTeleListener, PhoneStateListener.LISTEN_NONE);
		mMapView.onDestroy();
		super.onDestroy();

	}
	
	// 实现PhoneStateListener
	class TeleListener extends PhoneStateListener {
		/**
		 * Tracks call-state transitions through oldState; only a return to idle after off-hook
		 * triggers the confirmation.
		 */
		@Override
		public void onCallStateChanged(int state, final String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:

				// For example, the user dials, so OFFHOOK sets CALLING; on hang-up IDLE shows the
				// dialog and resets oldState. A missed incoming call goes from RINGING to IDLE and
				// shows nothing.
				if (oldState == CALL_TYPE_CALLING) {

					defineDialog();
				}
				oldState = CALL_TYPE_IDEL;
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				
				oldState = CALL_TYPE_CALLING;
				break;
			case TelephonyManager.CALL_STATE_RINGING:

				oldState = CALL_TYPE_RING;
				break;
			}
		}
	}
}
