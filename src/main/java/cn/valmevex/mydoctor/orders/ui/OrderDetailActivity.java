/*
 * Shows the details of one appointment, built from the doctor, hospital, department, date and
 * time-slot extras passed in the Intent. initData fills the texts, works out how many days remain,
 * and shows either the call button (upcoming) or the comment button (expired). It then loads the
 * doctor's avatar from a local file, the in-memory cache or the CDN, and asks the server for the
 * doctor's schedule. The schedule fills nextDate, which onClick passes on when the doctor detail
 * screen is opened. initData uses the views bound in initView, so it must run after initView.
 * onClick is the single listener for the layouts, the buttons and the back icon.
 */
package cn.valmevex.mydoctor.orders.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.doctor.DoctorDetailActivity;
import cn.valmevex.mydoctor.activity.hospital.HospitalDetailActivity;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.CommonUtils;
import cn.valmevex.mydoctor.base.utils.FileUtils;
import cn.valmevex.mydoctor.base.utils.PrefUtils;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.SaveImage;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.index.ui.IndexActivity;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.orders.entity.Department;
import cn.valmevex.mydoctor.orders.entity.Doctor;
import cn.valmevex.mydoctor.orders.entity.Hospital;
import cn.valmevex.mydoctor.orders.entity.Schedule;
import com.valmevex.yuguolibrary.widget.CircleImageView;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约详情页面
 */
public class OrderDetailActivity extends BaseActivity {

	/**
	 * Local file path of the avatar, made from FileUtils.path plus the raw avatar value.
	 */
	private String path;

	/**
	 * CDN object key of the avatar, in the form "doctor/<encoded name>.jpg".
	 */
	private String pathname;
	private SaveImage bitmapCache = new SaveImage();
	/**
	 * Placeholder avatar, also used while loading and on error. It stays head_women unless the
	 * gender is the string "true".
	 */
	private int defaultHeadRes = R.drawable.head_women;

	/**
	 * 标题栏
	 */
	private TextView titleText;

	/**
	 * 预约详情界面控件
	 */
	private TextView order_state_tv,// 预约状态
			order_time_tv,// 服务时间和预约日期
			time_deadline_tv,// 预约截止日期
			location_tv,// 医院具体地址
			hospital_tv,// 医院名称
			depart_tv,// 科室
			doctor_tv, // 医生名称
			doctor_desc__tv;// 医生描述
	private CircleImageView doctor_avatar_iv;// 图片
	private LinearLayout location_layout,// 展示地图界面
			hospital_layout,// 跳转到医院医生界面
			doctor_layout;// 跳转到医生详情界面
	private Button call_btn, comment_btn;// 电话预约和评论

	/** 医院 */
	private Hospital hospital;
	/** 科室 */
	private Department department;
	/** 医生 */
	private Doctor doctor;

	/**
	 * 日期和时间
	 */
	private String date, nextDate = "";
	private int detailTime;
	/**
	 * Stays 0 if the date cannot be parsed, so the screen then shows "距离0天" and the call button.
	 */
	private int days;
	private ImageView back_iv;// 返回按钮

	@Override
	protected void initView() {
		setContentView(R.layout.activity_order_detail);
		titleText = (TextView) findViewById(R.id.tvTop);
		order_state_tv = (TextView) findViewById(R.id.order_state_tv);
		order_time_tv = (TextView) findViewById(R.id.order_time_tv);
		time_deadline_tv = (TextView) findViewById(R.id.time_deadline_tv);
		location_tv = (TextView) findViewById(R.id.location_tv);
		hospital_tv = (TextView) findViewById(R.id.hospital_tv);
		depart_tv = (TextView) findViewById(R.id.depart_tv);
		doctor_tv = (TextView) findViewById(R.id.doctor_tv);
		doctor_desc__tv = (TextView) findViewById(R.id.doctor_desc__tv);
		doctor_avatar_iv = (CircleImageView) findViewById(R.id.doctor_avatar_iv);
		location_layout = (LinearLayout) findViewById(R.id.location_layout);
		hospital_layout = (LinearLayout) findViewById(R.id.hospital_layout);
		doctor_layout = (LinearLayout) findViewById(R.id.doctor_layout);
		call_btn = (Button) findViewById(R.id.call_btn);
		comment_btn = (Button) findViewById(R.id.comment_btn);
		location_layout.setOnClickListener(this);
		hospital_layout.setOnClickListener(this);
		doctor_layout.setOnClickListener(this);
		call_btn.setOnClickListener(this);
		comment_btn.setOnClickListener(this);
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		titleText.setText("预约详情");
		titleText.getPaint().setFakeBoldText(true);
		doctor = getIntent().getParcelableExtra("doctor");
		hospital = getIntent().getParcelableExtra("hospital");
		department = getIntent().getParcelableExtra("department");
		date = getIntent().getStringExtra("date");
		detailTime = getIntent().getIntExtra("detailTime", 0);
		LogUtils.i("date=" + date);
		LogUtils.i("doctor=" + doctor);
		LogUtils.i("hospital=" + hospital);
		LogUtils.i("department=" + department);
		LogUtils.i("detailTime=" + detailTime);
		/**
		 * 预约时间+距离xxx天后
		 */
		String strDate = CommonUtils.getFormatDate(
				CommonUtils.strToDate(date), "yyyy年M月d日");
		String time = "";
		// Slot codes 1, 2 and 3 add 上午, 下午 or 晚上 to the formatted date; any other value adds
		// nothing. For example, code 2 gives a text ending in "日下午".
		if (detailTime == 1) {
			time = "上午";
		} else if (detailTime == 2) {
			time = "下午";
		} else if (detailTime == 3) {
			time = "晚上";
		}
		order_time_tv.setText(strDate + time);
		/**
		 * 医院信息
		 */
		location_tv.setText(hospital.getAddress());
		hospital_tv.setText(hospital.getName());
		depart_tv.setText(department.getName());
		doctor_tv.setText(doctor.getName());
		if (!TextUtils.isEmpty(doctor.getCareerDisplay())) {
			String str = doctor.getCareerDisplay() + " | "
					+ department.getName();
			doctor_desc__tv.setText(str);
		}
		String nowDate = CommonUtils.getNowStringDate();
		try {
			days = CommonUtils.daysBetween(nowDate, date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A difference of 0 or more counts as upcoming: 0 shows "距离0天" with the call button, while
		// a negative difference shows "已过期" with the comment button.
		if (days > -1) {
			time_deadline_tv.setText("距离" + days + "天");
			call_btn.setVisibility(View.VISIBLE);
			comment_btn.setVisibility(View.GONE);
		} else {
			time_deadline_tv.setText("已过期");
			comment_btn.setVisibility(View.VISIBLE);
			call_btn.setVisibility(View.GONE);
		}
		/**
		 * 医生头像
		 */
		if (doctor.getGender() != null) {
			// Gender arrives as a string; only "true" selects the male head, and any other value
			// keeps the default.
			if (doctor.getGender().equals("true")) {
				defaultHeadRes = R.drawable.head_men;
			} else if (doctor.getGender().equals("false")) {
				defaultHeadRes = R.drawable.head_women;
			}
		}
		if (doctor.getAvatar() != null && !TextUtils.isEmpty(doctor.getAvatar())) {
			pathname = doctor.getAvatar();

			try {
				// Takes the file name between the last "/" and the last ".", URL-encoded. For
				// example, "img/ab c.png" becomes "doctor/ab+c.jpg". An avatar with no extension
				// after its last "/" keeps the whole last segment.
				int start = pathname.lastIndexOf("/") + 1;
				int end = pathname.lastIndexOf(".");
				pathname = pathname.substring(start,
						end < start ? pathname.length() : end);
				pathname = "doctor/" + URLEncoder.encode(pathname, "UTF-8")
						+ ".jpg";
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// Uses the raw avatar value, not the encoded pathname, so the local file and the CDN
			// key can differ in name.
			path = FileUtils.path + doctor.getAvatar();

			File fi = new File(path);
			// Lookup order is the local file first, then the cache keyed by the CDN URL, and only
			// then a network load.
			if (fi.exists()) {
				doctor_avatar_iv
						.setImageBitmap(BitmapFactory.decodeFile(fi.getPath()));

			} else {

				String url = "http://www."
						+ PrefUtils.getQiNiuCDN(context, "qiniu", "qiniu_key",
								"cdn.example") + "/" + pathname;
				if (bitmapCache.getBitmap(url) != null) {
					doctor_avatar_iv.setImageBitmap(bitmapCache.getBitmap(url));
				} else {
					// Sets the cache's imagepath to the directory part of path, keeping the
					// trailing slash; a path ending in "/img/a.png" gives ".../img/".
					bitmapCache.imagepath = path.substring(0,
							path.lastIndexOf("/") + 1);

					ImageLoader imageLoader = new ImageLoader(
							RequestUtils.getRequestQueue(context),
							bitmapCache);
					// The same placeholder is shown both while the image loads and if it fails.
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(
							doctor_avatar_iv, defaultHeadRes, defaultHeadRes);
					imageLoader.get(url, listener);
				}
			}

		} else {
			doctor_avatar_iv.setImageResource(defaultHeadRes);
		}

		// Offline, no schedule is requested and nextDate stays empty.
		if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
			getDoctorSchedule(doctor.getId(), date, department.getId(),
					detailTime, hospital.getId());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hospital_layout:
			Intent hosIntent = new Intent(OrderDetailActivity.this,
					HospitalDetailActivity.class);
			Bundle hosBundle = new Bundle();
			// Both detail screens are opened with "isreview" set to "true".
			hosBundle.putString("isreview", "true");
			hosBundle.putParcelable("doctor", doctor);
			hosBundle.putString("id", hospital.getId());
			hosBundle.putParcelable("department", department);

			hosIntent.putExtras(hosBundle);
			startActivity(hosIntent);

			break;

		case R.id.doctor_layout:// 跳转到医生详情界面
			Intent docIntent = new Intent(OrderDetailActivity.this,
					DoctorDetailActivity.class);
			Bundle docBundle = new Bundle();
			LogUtils.e("nextDate========" + nextDate);
			docBundle.putString("date", nextDate);
			docBundle.putString("isreview", "true");
			docBundle.putString("id", doctor.getId());
			docBundle.putParcelable("department", department);

			docIntent.putExtras(docBundle);
			startActivity(docIntent);

			break;

		case R.id.comment_btn:
			// Commenting needs a signed-in user; otherwise a toast is shown and the login screen
			// opens instead.
			if (ValmevexApplication.getApplication().getUser_2() != null) {
				Intent comIntent = new Intent(context, AddCommentActivity.class);
				comIntent.putExtra("doctorId", doctor.getId());
				comIntent.putExtra("hospitalId", hospital.getId());
				startActivity(comIntent);
			} else {
				ToastUtils.show(context, "请先登录~");
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			}

			break;

		case R.id.back_iv:
			onBackPressed();
			break;
		case R.id.location_layout:
			// 点击地图的时候，跳转到地图界面
			Intent intent = new Intent(this, HosLocaActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("hospital", hospital);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.call_btn:
			// Picks the first non-empty number in the order doctor, department, hospital. If all
			// three are empty, the dialer opens with a bare "tel:" URI.
			String phonenum = "";
			if (!TextUtils.isEmpty(doctor.getPhoneNumber())) {
				phonenum = doctor.getPhoneNumber();
			} else if (!TextUtils.isEmpty(department.getPhoneNumber())) {
				phonenum = department.getPhoneNumber();
			} else if (!TextUtils.isEmpty(hospital.getPhoneNumber())) {
				phonenum = hospital.getPhoneNumber();
			}
			// ACTION_DIAL only fills in the dialer and does not place the call.
			Uri uri = Uri.parse("tel:" + phonenum);
			Intent callIntent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(callIntent);
			break;

		default:
			break;
		}

	}

	/**
	 * 从服务器请求该医生是否可预约
	 * */
	private void getDoctorSchedule(String doctorId, String date,
			String departmentId, int time, String hospitalId) {
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Gson gson = new Gson();
					JSONObject json = new JSONObject(response);
					String data = json.getString("data");
					// As in the list screen, the raw text "[]" means no schedule. Otherwise only
					// the first entry is read.
					if (!"[]".equals(data)) {
						List<Schedule> scheduleList = gson.fromJson(data,
								new TypeToken<List<Schedule>>() {
								}.getType());
						LogUtils.e("长度：" + scheduleList.size());
						if (!TextUtils.isEmpty(scheduleList.get(0)
								.getNextDate())) {
							// 只保留前10个字符的日期部分
							nextDate = scheduleList.get(0).getNextDate()
									.substring(0, 10);

						}
					} else {

						ToastUtils.show(context, "暂无可预约信息，请选择其它医生");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The server's error body is logged when there is one; the toast is shown on every
				// error.
				if (error.networkResponse != null) {
					Log.v("error:", new String(error.networkResponse.data));
				}
				ToastUtils.show(context, "sorry~服务器开小差了~");
			}
		};
		LogUtils.e("method=" + "/schedules?doctor=" + doctorId + "&hospital="
				+ hospitalId + "&date=" + date + "&department=" + departmentId
				+ "&time=" + time);
		// The query is passed inside the path, with paging off and an empty cursor and count,
		// unlike the list screen's paged request.
		RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(),
				"/schedules?doctor=" + doctorId + "&hospital=" + hospitalId
						+ "&date=" + date + "&department=" + departmentId
						+ "&time=" + time, false, "", "", listener,
				errorListener);
	}

	@Override
	public void onBackPressed() {
		// The "from" extra is set only when the screen is opened from the list, and then back
		// simply returns there. Without it, back opens IndexActivity and finishes this screen.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
			super.onBackPressed();
		} else {
			Intent intent = new Intent(context, IndexActivity.class);
			startActivity(intent);
			finish();
		}
		// The slide animation is applied on both back paths.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
