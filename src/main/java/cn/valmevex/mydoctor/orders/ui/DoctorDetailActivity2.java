/*
 * Shows one doctor's detail screen. It starts from a Doctor parcel in the launching intent and
 * fills in the rest from the server: favourite state, open slots per period, the chosen day's
 * schedules and the comment list. initView binds the views and sends clicks to onClick. initData
 * reads the intent extras and fires the requests, and each response listener updates views and
 * fields (summary, firstSchedule to thirdSchedule, isFavorite) that onClick reads later. Tapping a
 * period's phone icon opens the dialer and registers a call-state listener, whose flag makes
 * onResume offer an appointment dialog once the call ends. Confirming the dialog posts the
 * appointment and opens the order screen.
 */
package cn.valmevex.mydoctor.orders.ui;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.base.ValmevexApplication;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.FileUtils;
import cn.valmevex.mydoctor.base.utils.PrefUtils;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.SaveImage;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.main.ui.login.LoginActivity;
import cn.valmevex.mydoctor.onekeyshare.OneKeyShareCallback;
import cn.valmevex.mydoctor.onekeyshare.OnekeyShare;
import cn.valmevex.mydoctor.onekeyshare.ShareContentCustomizeCallback;
import cn.valmevex.mydoctor.orders.adapter.DocComAdapter;
import cn.valmevex.mydoctor.orders.entity.Comment;
import cn.valmevex.mydoctor.orders.entity.Department;
import cn.valmevex.mydoctor.orders.entity.Doctor;
import cn.valmevex.mydoctor.orders.entity.Hospital;
import cn.valmevex.mydoctor.orders.entity.Professional;
import cn.valmevex.mydoctor.orders.entity.Schedule;
import cn.valmevex.mydoctor.view.ProDialog;
import cn.valmevex.mydoctor.view.widget.CircularImage;
import cn.valmevex.mydoctor.view.widget.PopupWindows;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点击医生跳转到医生信息详情
 */
public class DoctorDetailActivity2 extends BaseActivity {

	/**
	 * Copied from the doctor parcel in initData and put into the summary and schedule query
	 * strings.
	 */
	private String doctorId;
	private Intent intent;
	private ListView listView;
	private ScrollView scroll_layout;
	/**
	 * The same list instance is handed to DocComAdapter, so clearing and refilling it in getData
	 * changes what the adapter shows without building a new adapter.
	 */
	private List<Comment> commentList = new ArrayList<Comment>();
	private DocComAdapter listviewAdapter;
	/**
	 * Passed with count to the comments request; nothing in this class reassigns it, so every load
	 * asks with an empty cursor and a count of 10.
	 */
	private String cursor = "";
	private String count = "10";

	private TextView title_top; // 标题
	private ImageView collect_iv;// 收藏
	private ImageView share_iv;// 分享
	private TextView doctor_name; // 医生姓名
	private TextView experience_tv; // 医生从业经验
	private TextView depart_tv;// 医生科室
	private RatingBar ratingbar;// 总体评分星级
	private TextView comment_num_tv; // 点评数目
	private TextView special_tv; // 医生擅长
	private TextView desc_tv; // 简介

	private ImageView mImageShrinkUp;
	private ImageView mImageSpread;
	private RelativeLayout mShowMore;
	// 预约日期
	private TextView order_date_tv;
	// 上下午 布局
	private LinearLayout calendar_layout;
	private LinearLayout morning_layout; // 上午
	private LinearLayout afternoon_layout;// 下午
	private LinearLayout evening_layout;// 晚上
	// 医院 科室 信息名称
	private TextView hospital1_name;
	private TextView hospital2_name;
	private TextView hospital3_name;
	private TextView depart1_tv;
	private TextView depart2_tv;
	private TextView depart3_tv;
	// 电话
	private ImageView phone1_iv;
	private ImageView phone2_iv;
	private ImageView phone3_iv;
	// 点评数目
	private LinearLayout comment_num_layout;
	private TextView comment_number_tv;
	// 提交点评
	private Button comment_btn;
	// 医生简介
	private TextView desc_value_tv;

	private ImageView back_iv;

	/**
	 * Set when a phone icon is tapped. hospital is the last fallback in call() and is handed to
	 * the order screen after the appointment dialog.
	 */
	private Schedule schedule;
	private Hospital hospital;
	private Department department;
	private Professional professional;
	/**
	 * Starts as the "date" intent extra and is replaced by the popup's selection.
	 * getDoctorSchedule compares it with today formatted as yyyy-MM-dd.
	 */
	private String date;
	private String scheduleId;

	private CircularImage user_avatar_iv;
	// 显示头像
	private String pathname;
	private String url;
	private String path;
	/**
	 * Drawable id used as placeholder and error image for the avatar; setDoctorImage may switch it
	 * by gender.
	 */
	private int bitmap = R.drawable.head_women;
	/**
	 * Acts as the ImageLoader's cache; setDoctorImage asks it for the URL's bitmap before going to
	 * the network.
	 */
	private SaveImage bitmapCache = new SaveImage();
	/**
	 * Mirrors the server's favourite flag and decides whether a tap on the heart creates or
	 * deletes the favourite.
	 */
	private boolean isFavorite = false;
	//显示职称
	private String display;
	
	private ProDialog proDialog;
	/**
	 * Period code 1, 2 or 3 of the tapped phone icon; sent as "time" in the appointment and passed
	 * to the order screen.
	 */
	private int detailTime;
	private Doctor doctor;
	
	/**
	 * True whenever the "isreview" extra is present, whatever its value; only controls whether the
	 * comment button shows.
	 */
	private boolean isreview; //是否评论过
	
    private PopupWindows timePopWindow;
    private View popup_line;
    
    private TelephonyManager mTelephonyMgr; 
    public static final int CALL_TYPE_IDEL = 0;
    /**
     * Raised by TeleListener when a call goes from off-hook to idle; onResume reads it once and
     * resets it.
     */
    private Boolean showDialog=false;
    private TeleListener teleListener;
    /**
     * Last call state seen, so an idle event can tell an ended call from a ring that was never
     * answered.
     */
    private int oldState=CALL_TYPE_IDEL;
    public static final int CALL_TYPE_CALLING = 1;
    public static final int CALL_TYPE_RING = 2;
    
    /**
     * Parsed from the summary response; stays null until then, or if the server returns "[]".
     * Passed as-is to the date popup.
     */
    private int[] summary;//上下午晚上医生分别可预约的号数

	@Override
	protected void initView() {
		// The layout has to be set before any findViewById call below, or each lookup returns
		// null.
		setContentView(R.layout.activity_doctor_detail2);

		// Paired with ShareSDK.stopSDK in onStop.
		ShareSDK.initSDK(this);

		// The title TextView sits inside an included header, so the lookup goes through that
		// container.
		title_top = (TextView) findViewById(R.id.id_include).findViewById(
				R.id.tvTop);
		title_top.setText("医生详情");
		title_top.getPaint().setFakeBoldText(true); // 加粗字体

		collect_iv = (ImageView) findViewById(R.id.collect_iv);
		share_iv = (ImageView) findViewById(R.id.share_iv);
		collect_iv.setVisibility(View.VISIBLE);
		share_iv.setVisibility(View.VISIBLE);

		doctor_name = (TextView) findViewById(R.id.doctor_name);
		experience_tv = (TextView) findViewById(R.id.experience_tv);
		depart_tv = (TextView) findViewById(R.id.depart_tv);
		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		comment_num_tv = (TextView) findViewById(R.id.comment_num_tv);
		special_tv = (TextView) findViewById(R.id.special_tv);
		desc_tv = (TextView) findViewById(R.id.desc_tv);

		order_date_tv = (TextView) findViewById(R.id.order_date_tv);
		calendar_layout = (LinearLayout) findViewById(R.id.calendar_layout);
		hospital1_name = (TextView) findViewById(R.id.hospital1_name);
		hospital2_name = (TextView) findViewById(R.id.hospital2_name);
		hospital3_name = (TextView) findViewById(R.id.hospital3_name);
		depart1_tv = (TextView) findViewById(R.id.depart1_tv);
		depart2_tv = (TextView) findViewById(R.id.depart2_tv);
		depart3_tv = (TextView) findViewById(R.id.depart3_tv);
		morning_layout = (LinearLayout) findViewById(R.id.morning_layout);
		afternoon_layout = (LinearLayout) findViewById(R.id.afternoon_layout);
		evening_layout = (LinearLayout) findViewById(R.id.evening_layout);

		phone1_iv = (ImageView) findViewById(R.id.phone1_iv);
		phone2_iv = (ImageView) findViewById(R.id.phone2_iv);
		phone3_iv = (ImageView) findViewById(R.id.phone3_iv);

		comment_num_layout = (LinearLayout) findViewById(R.id.comment_num_layout);
		comment_number_tv = (TextView) findViewById(R.id.comment_number_tv);
		listView = (ListView) findViewById(R.id.comment_lv);
		scroll_layout = (ScrollView) findViewById(R.id.scroll_layout);

		user_avatar_iv = (CircularImage) findViewById(R.id.user_avatar_iv);
		
		//设置弹出框的底
		popup_line  = findViewById(R.id.popup_line);
		comment_btn = (Button) findViewById(R.id.comment_btn);
		desc_value_tv = (TextView) findViewById(R.id.desc_value_tv);

		// mShowMore and show_more are the same view: initData makes show_more visible, and
		// mShowMore gets the click listener.
		mShowMore = (RelativeLayout) findViewById(R.id.show_more);

		mImageSpread = (ImageView) findViewById(R.id.spread);
		more_tv = (TextView) findViewById(R.id.more_tv);
		show_more = (RelativeLayout) findViewById(R.id.show_more);

		back_iv = (ImageView) findViewById(R.id.back_iv);

		// Every listener here is the activity, so clicks reach onClick below and are told apart by
		// view id.
		back_iv.setOnClickListener(this);
		collect_iv.setOnClickListener(this);

		calendar_layout.setOnClickListener(this);
		morning_layout.setOnClickListener(this);
		afternoon_layout.setOnClickListener(this);
		evening_layout.setOnClickListener(this);
		mShowMore.setOnClickListener(this);

		comment_num_layout.setOnClickListener(this);
		phone1_iv.setOnClickListener(this);
		phone2_iv.setOnClickListener(this);
		phone3_iv.setOnClickListener(this);
		share_iv.setOnClickListener(this);

		comment_btn.setOnClickListener(this);
		
		// Shown before requests go out. Dismissed by the schedule response, the favourite
		// responses and a failed favourite check.
		proDialog = new ProDialog(context, getResources().getString(R.string.request_loading));
		// Used by call() to register the call-state listener and by onDestroy to remove it.
		mTelephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	protected void initData() {
		
		// The doctor extra is dereferenced without a null check in the lines that follow, so the
		// launching intent must supply it.
		doctor =(Doctor) getIntent().getParcelableExtra("doctor");
		date = getIntent().getStringExtra("date");
		
		// Only the presence of the extra counts; any string, even an empty one, turns review mode
		// on.
		if(getIntent().getStringExtra("isreview") != null){
			isreview = true;
		}else{
			isreview = false;
		}
		if (getIntent().getParcelableExtra("department") != null) {
			department = (Department) getIntent().getParcelableExtra("department");
		}
		if (getIntent().getParcelableExtra("professional") != null) {
			professional = (Professional) getIntent().getParcelableExtra("professional");
		}
		// 标题职称获取方式
		display = "";
		// The title falls back in order: full title; then department name plus title; then
		// department name; then professional name. For example, an empty full title, title "主任医师"
		// and department "内科" give "内科主任医师". A title equal to the text "null" counts as missing.
		if(!TextUtils.isEmpty(doctor.getFullTitle())){
			display = doctor.getFullTitle();
		}else if(doctor.getTitle() != null && department != null && !"null".equals(doctor.getTitle())){
			display = department.getName()+ doctor.getTitle();
		}else if(department != null){
			display = department.getName();
		}else if(professional != null){
			display = professional.getName();	
		}
		depart_tv.setText(display);
		
		if (doctor != null) {
			doctorId = doctor.getId();
			doctor_name.setText(doctor.getName());
			// 获得从业经验
			if (!TextUtils.isEmpty(doctor.getCareerDisplay())) {
				experience_tv.setText(doctor.getCareerDisplay());
			}
			// 获得医生擅长
			if (!TextUtils.isEmpty(doctor.getSpecial())) {
				special_tv.setText("擅长：" + doctor.getSpecial());
			}
			// 获取医生点评等级
			if (!TextUtils.isEmpty(doctor.getTotalStar())) {
				// The star string is parsed as a float, so a non-numeric value throws
				// NumberFormatException here.
				ratingbar.setRating(Float.parseFloat(doctor.getTotalStar()));
			}
			// 获取总的点评评论数
			if (!TextUtils.isEmpty(doctor.getStarCount())) {
				comment_num_tv.setText(doctor.getStarCount() + "条");
			}else{
				comment_num_tv.setText("0条");
			}
		}

		
		if(!TextUtils.isEmpty(doctor.getDesc())){
			desc_value_tv.setText(doctor.getDesc());
			
			// getLineCount is only meaningful after the TextView has been laid out, so the check
			// is posted to run after layout. A description over 4 lines is cut to 4 with an
			// ellipsis and the show-more toggle appears; shorter ones leave the toggle hidden.
			desc_value_tv.post(new Runnable() {
				@Override
				public void run() {
					int index = desc_value_tv.getLineCount();
					if (index > VIDEO_CONTENT_DESC_MAX_LINE) {
						desc_value_tv.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
						desc_value_tv.setEllipsize(TextUtils.TruncateAt.END);
						show_more.setVisibility(View.VISIBLE);
						
					}
				}
			});
			
		}
		
		
		order_date_tv.setText(date);
		
		// 设置默认头像
		setDoctorImage();
		
		// Up to four requests go out together here, and their responses can arrive in any order.
		if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
			proDialog.show();
			
			// The favourite check runs only for a logged-in user; otherwise isFavorite stays false
			// and the heart keeps its layout image.
			if(ValmevexApplication.getApplication().getUser_2() != null){
				isFavorited(doctor.getId());
				// The request is asynchronous, so this logs the value as it was before any
				// response arrives.
				LogUtils.e("isFavorite："+isFavorite);
			}
			getSchelduSummay();
			getDoctorSchedule(date);
			getData(doctor.getId());
		} else {
			ToastUtils.show(context, R.string.net_work_err);
		}
		
		
		if(isreview){
			comment_btn.setVisibility(View.VISIBLE);
			
		}else{
			comment_btn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Period code for the schedule query: "1" to "3" when the date is today, empty for any other
	 * date.
	 */
	private String time = "";
	//获取可预约号数
	private void getSchelduSummay() {
		// A "[]" payload leaves summary untouched, and a JSON error is only printed. The error
		// listener below does nothing.
		Response.Listener listener = new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				try {
					JSONObject jsonObject = new JSONObject((String) response);
					String	optString = jsonObject.getString("data");
					LogUtils.e("时间："+optString);
					if(!"[]".equals(optString)){
						 summary = new Gson().fromJson(optString,new TypeToken<int[]>(){}.getType());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		// Picks the period from the device's current hour. For example, 14:30 gives "2" and 18:00
		// gives "3"; anything before noon gives "1".
		Date now = new Date();
		String detail_time = "";
		if (now.getHours() < 12) {
			detail_time = "1";
		}else if (now.getHours() < 18) {
			detail_time = "2";
		}else {
			detail_time = "3";
		}
		RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(),"/schedules/summary?doctor=" + doctorId + "&time="+detail_time, false,"", "", listener, errorListener);
	}

	private void setDoctorImage() {
		// A gender of "true" picks the male head and "false" the female one. Any other value, or
		// null, keeps the current bitmap.
		if (doctor.getGender() != null) {
			if (doctor.getGender().equals("true")) {
				bitmap = R.drawable.head_men;
			} else if (doctor.getGender().equals("false")) {
				bitmap = R.drawable.head_women;
			}
		}

		if (doctor.getAvatar() != null
				&& !TextUtils.isEmpty(doctor.getAvatar())) {
			pathname = doctor.getAvatar();
			// Keeps only the file name between the last '/' and the last '.', URL-encodes it and
			// forces a .jpg extension. For example, "a/b/photo.png" gives "doctor/photo.jpg". An
			// avatar with no '.' after its last '/' keeps its whole last segment.
			try {
				int end = pathname.lastIndexOf(".") > pathname.lastIndexOf("/") ? pathname.lastIndexOf(".") : pathname.length();
				pathname = "doctor/"
						+ URLEncoder.encode(
								pathname.substring(
										pathname.lastIndexOf("/") + 1,
										end), "UTF-8")
						+ ".jpg";
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// The local path uses the raw avatar string, not the encoded name, so it mirrors the
			// server path under FileUtils.path.
			path = FileUtils.path + doctor.getAvatar();
			File fi = new File(path);
			// A file already on disk wins, and no network request is made.
			if (fi.exists()) {
				Bitmap bt = BitmapFactory.decodeFile(fi.getPath());
				user_avatar_iv.setImageBitmap(bt);
			} else {

				// The image host comes from preferences with a built-in default. The resulting url
				// is also the share image and the copied link in showShare.
				String qiniuCount = PrefUtils.getQiNiuCDN(context, "qiniu",
						"qiniu_key", "images.app.example");
				url = "http://www." + qiniuCount + "/" + pathname;

				// Checks the cache before starting a network load; on a miss, ImageLoader fetches
				// the image and shows bitmap as both placeholder and error image.
				if (bitmapCache.getBitmap(url) != null) {
					user_avatar_iv.setImageBitmap(bitmapCache.getBitmap(url));
				} else {
					// Points the cache at the folder of the local avatar path, keeping everything
					// up to and including its last '/'.
					bitmapCache.imagepath = path.substring(0,
							path.lastIndexOf("/") + 1);
					ImageLoader imageLoader = new ImageLoader(
							RequestUtils.getRequestQueue(context), bitmapCache);
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(
							user_avatar_iv, bitmap, bitmap);
					imageLoader.get(url, listener);
				}
			}
		} else {
			// With no avatar, only the gender placeholder shows, and url and path stay null.
			user_avatar_iv.setImageResource(bitmap);
		}
	}

	// 查询是否收藏过
	private void isFavorited(String doctor) {
		
		// The "data" field holds a nested JSON object. Only a "favorited" value of exactly "true"
		// marks the doctor as favourited.
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String optString = jsonObject.getString("data");
					LogUtils.e("是否收藏过："+optString);
					
					JSONObject   objdata = new JSONObject(optString);
					String isFavorited = objdata.getString("favorited");
					
					//如果已收藏
					if("true".equals(isFavorited)){
						isFavorite = true;
						collect_iv.setImageResource(R.drawable.like_selected);
						
					}else{
						isFavorite = false;
						collect_iv.setImageResource(R.drawable.like_unselected);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();		
				} 
			}
		};
		// Only the error path dismisses the progress dialog; a successful check leaves it to the
		// other responses.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				proDialog.dismiss();
				LogUtils.e("error=" + error.getMessage());
				
			}
		};
		RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(),"/favorites?doctor=" + doctor, false,"", "", listener, errorListener);
	
	}

	private static final int SHRINK_UP_STATE = 1;
	private static final int SPREAD_STATE = 2;
	private static final int SHOW_CONTENT_NONE_STATE = 0;
	/**
	 * Collapsed line limit, shared by the post in initData and the show-more toggle.
	 */
	private static final int VIDEO_CONTENT_DESC_MAX_LINE = 4;
	private int mState = SHRINK_UP_STATE;
	private RelativeLayout show_more;
	private TextView more_tv;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles between two states. From spread, it clamps back to 4 lines and shows the "更多"
		// label and arrow; from shrunk, it lifts the limit and hides both. requestLayout makes the
		// TextView measure again at the new height.
		case R.id.show_more:
			if (mState == SPREAD_STATE) {
				desc_value_tv.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
				desc_value_tv.requestLayout();
				mImageSpread.setVisibility(View.VISIBLE);
				more_tv.setText("更多");
				more_tv.setVisibility(View.VISIBLE);
				mState = SHRINK_UP_STATE;

			} else if (mState == SHRINK_UP_STATE) {
				desc_value_tv.setMaxLines(Integer.MAX_VALUE);
				desc_value_tv.requestLayout();
				mImageSpread.setVisibility(View.GONE);
				more_tv.setVisibility(View.GONE);
				mState = SPREAD_STATE;
			}
			break;
		case R.id.comment_btn:
			// Writing a comment needs a logged-in user; otherwise a toast is shown and the login
			// screen opens.
			if(ValmevexApplication.getApplication().getUser_2() != null){
			Intent comIntent = new Intent(context,
					AddCommentActivity.class);
			comIntent.putExtra("doctorId", doctor.getId());
			startActivity(comIntent);
			}else{
				ToastUtils.show(context, "请先登录~");
				Intent loginIntent = new Intent(context,LoginActivity.class);
				startActivity(loginIntent);
			}
			break;
		// Each tap builds a new popup with the current summary, which is still null if the summary
		// response has not arrived.
		case R.id.calendar_layout:
			 //创建并显示全部弹出
            timePopWindow = new PopupWindows(context,popup_line,summary, new PopupWindows.TimeCallBackListener() {
				
				@Override
				public void setTime(String selectDate) {
					// A picked date replaces date and reloads that day's schedules only; summary
					// is not requested again.
					order_date_tv.setText(selectDate);
					LogUtils.e("selectDate="+selectDate);
					date = selectDate;
					
					 if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
						 	proDialog.show();
						 	getDoctorSchedule(selectDate);
				        } else {
				            ToastUtils.show(context, getString(R.string.net_work_err));
				        }
				}
				
				@Override
				public void dismisview(boolean isDismis) {
					
				}

				@Override
				public void setDefalut() {
				}
			});
			timePopWindow.showAsDropDown(popup_line,0,0 ); 
			
			timePopWindow.update();
			
			break;
		case R.id.morning_layout:
			// goHospitalDetail shows a toast instead when the period has no schedule.
			goHospitalDetail(firstSchedule,1);
			break;
		
		case R.id.phone1_iv:
			// Stores the tapped period's schedule id, hospital and code so the appointment dialog
			// shown after the call can use them. firstSchedule has to be set by a schedule
			// response before this runs.
			schedule = firstSchedule;
			scheduleId = schedule.getId();
			hospital = schedule.getHospital();
			detailTime = 1;
			
			call();
			
			break;
			
		case R.id.afternoon_layout:
			goHospitalDetail(secondSchedule,2);
			break;
		
		case R.id.phone2_iv:
			schedule = secondSchedule;
			scheduleId = schedule.getId();
			hospital = schedule.getHospital();
			detailTime = 2;
			
			call();
			break;
		case R.id.evening_layout:
			goHospitalDetail(thirdSchedule,3);
			break;
		
		case R.id.phone3_iv:
			 schedule =  thirdSchedule;
			 scheduleId = schedule.getId();
			 hospital = schedule.getHospital();
			 detailTime = 3;
			 call();
			break;
		case R.id.comment_num_layout:
			// The full comment list opens only once at least one comment has loaded.
			if (commentList.size() > 0) {
				Intent intent = new Intent(this, DoctorComListActivity.class);
				intent.putExtra("doctorId", doctor.getId());
				startActivity(intent);
			}
			break;
		case R.id.back_iv:
			onBackPressed();
			break;
		case R.id.share_iv:
			showShare();
			break;
		case R.id.collect_iv:
			if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
				if(ValmevexApplication.getApplication().getUser_2() != null){
					//显示对话框
					proDialog.show();
					// The local flag decides the request, and each response flips the flag and the
					// icon.
					if(!isFavorite){
						createFavorite(doctor.getId());
					}else{
						deleteFavorite(doctor.getId());
					}
				}else{
					ToastUtils.show(context, "请先登录~");
					Intent intent = new Intent(context,LoginActivity.class);
					startActivity(intent);
				}
			} else {
				ToastUtils.show(context, "网络连接失败，请检查网络~");
			}
			
			break;
	}
}
	
	@SuppressWarnings("deprecation")
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		oks.setDialogMode();
		oks.disableSSOWhenAuthorize();
			
		oks.setNotification(R.drawable.icon_marka,getString(R.string.app_name));
		oks.setTitle(getString(R.string.app_name));
		oks.setTitleUrl("http://dev.app.example:1338/mobile/doctor/"+doctor.getId());
		
		oks.setText(doctor.getName()+":"+display);
		
		oks.setImageUrl(url);
		// 没有头像时不设置本地图片
		if (path != null) {
			File fi = new File(path);
			oks.setImagePath(fi.getPath());
		}
		
		oks.setUrl("http://dev.app.example:1338/mobile/doctor/"+doctor.getId());

		oks.setComment("安康医生正在成长阶段，欢迎使用");
		
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://dev.app.example:1338/mobile/doctor/"+doctor.getId());

		new OneKeyShareCallback();
		oks.setSilent(false);

		// For every platform except the one named "ShortMessage", the text and image URL are set
		// again on the outgoing parameters; SMS keeps the sheet's defaults.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				System.out.println("不是短信的话就进入");
				if (!platform.getName()
						.equals("ShortMessage")) {
				paramsToShare.setText(doctor.getName()+":"+display);
				paramsToShare.setImageUrl(url);
				}
			}
		});
		
		// Adds a custom "copy link" entry that puts the url field on the clipboard.
		Bitmap enableLogo = BitmapFactory.decodeResource(getResources(),R.drawable.logo_copy);
		String label = "复制链接";
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clipData = ClipData.newPlainText("url",url);
				clip.setPrimaryClip(clipData);
				ToastUtils.show(context, "链接已复制");
			}
		};
		oks.setCustomerLogo(enableLogo, label, listener);
		oks.show(this);

	}
	
	
	/**
	 * Picks a number in this order: doctor, then department (if present), then the tapped
	 * schedule's hospital. For example, with no doctor number and no department, the hospital's
	 * number is dialled. If all are empty, the dial URI is just "tel:".
	 */
	private void call() {
		String phonenum ="";
		//判断其电话号码的顺序 先判断doctro
		 if(!TextUtils.isEmpty(doctor.getPhoneNumber())) {
			 phonenum = doctor.getPhoneNumber();
		}else if(department != null && !TextUtils.isEmpty(department.getPhoneNumber())){
			phonenum = department.getPhoneNumber();
		}else if(!TextUtils.isEmpty(hospital.getPhoneNumber())) {
			phonenum = hospital.getPhoneNumber();
		}
		
		 // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
		 // place the call.
		 if (ValmevexApplication.getApplication().getUser_2() != null) {
		        Uri uri = Uri.parse("tel:"+phonenum);    
		        intent = new Intent(Intent.ACTION_DIAL, uri);  
		        startActivity(intent); 
		        //设置监听播号状态
		        if (teleListener == null) {
		            teleListener = new TeleListener();
		            mTelephonyMgr.listen(teleListener,  PhoneStateListener.LISTEN_CALL_STATE);
		        }
		        
		    } else {
		        ToastUtils.show(context, "请先登录~");
		        intent = new Intent(context, LoginActivity.class);
		        startActivity(intent);
		    }
	}
	
	/**
	 * Watches call state to spot a finished outgoing call. For example, dialling gives OFFHOOK
	 * (oldState becomes CALLING), then hanging up gives IDLE, which sets showDialog. A ring that
	 * ends without being answered goes RINGING then IDLE and sets nothing.
	 */
	class TeleListener extends PhoneStateListener{  
		  @Override  
		  public void onCallStateChanged(int state, String incomingNumber) { 
		    super.onCallStateChanged(state, incomingNumber);  
		    switch(state){   
		      case TelephonyManager.CALL_STATE_IDLE: //挂断
		    		 if(oldState == CALL_TYPE_CALLING){
		    		   showDialog =true;
		    	      }
		    		oldState = CALL_TYPE_IDEL;
		    	  
		        break;   
		   case TelephonyManager.CALL_STATE_RINGING:    //响铃
		    	 
		    	 oldState = CALL_TYPE_RING;
		        break;   
		   case TelephonyManager.CALL_STATE_OFFHOOK:   //接电话
		    	  
		    	oldState = CALL_TYPE_CALLING;
		        break;   
		   default:   
		      break;   
		    }   
		  }   
		}
	
	/**
	 * Sends a POST to favorites with the doctor id. The success listener marks the favourite and
	 * updates the icon before parsing, so a body that is not JSON still counts as success.
	 */
	private void createFavorite(String doctorId) {
		
		Response.Listener listener = new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				proDialog.dismiss();
				try {
					ToastUtils.show(context, "收藏成功");
					isFavorite = true;
					collect_iv.setImageResource(R.drawable.like_selected);
					
					JSONObject jsonObject = new JSONObject((String) response);
					String data = jsonObject.getString("data");
					LogUtils.e("创建收藏："+data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.show(context, "收藏失败~请重试");
				proDialog.dismiss();
				error.printStackTrace();
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("doctor", doctorId);
		RequestUtils.createRequest(context, Urls.getMopHostUrl(), "/favorites", true, params, true, listener, errorListener);
	}
	
	/**
	 * Removes the favourite through a DELETE with the doctor id in the query string; success
	 * clears the flag and resets the icon before the body is parsed.
	 */
	private void deleteFavorite(String doctorId) {
		Response.Listener listener = new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				proDialog.dismiss();
				try {
					ToastUtils.show(context, "已取消收藏");
					isFavorite = false;
					collect_iv.setImageResource(R.drawable.like_unselected);
					
					JSONObject jsonObject = new JSONObject((String) response);
					String data = jsonObject.getString("data");
					LogUtils.e("取消收藏："+data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				proDialog.dismiss();
				error.printStackTrace();	
				ToastUtils.show(context, "取消收藏失败~请重试");
			}
		};
		RequestUtils.createRequest_DELETE(context, Urls.getMopHostUrl(), "/favorites?doctor=" + doctorId, listener, errorListener);
	}
	
	
	@Override
	protected void onResume() {
		listView.setFocusable(false);	//使得不自动聚焦
		// Comments reload on every resume, including the first one right after initData's own
		// load, so a comment added on another screen shows up when the user returns.
		if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
			getData(doctor.getId());
        } else {
            ToastUtils.show(context, R.string.net_work_err);
        }
		
		// showDialog is reset right after the check, so the prompt appears once per finished call.
		if(showDialog){
			defineDialog();
		}
		showDialog = false;
		
		super.onResume();
	}
	
	/**
	 * Asks whether to book after a call. The dialog can only be closed with its buttons. OK posts
	 * the appointment and opens the order screen at once, without waiting for the server's answer.
	 */
	private void defineDialog() {
		final Dialog dialog = new Dialog(this, R.style.Transparent);
		dialog.setContentView(R.layout.activity_logout_dialog2);
		// 设置Dialog标题
		dialog.setTitle("提示");
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.setCancelable(false); // 只能通过单击按钮来关闭

		TextView content_text = (TextView) dialog.findViewById(R.id.textview_message);
		content_text.setText(getString(R.string.appointment_dialog));
		Button btn_ok = (Button) dialog.findViewById(R.id.button_ok);
		Button btn_cancel = (Button) dialog.findViewById(R.id.button_cancel);

		btn_ok.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {

				confirmAppointment();
				
				Intent intent = new Intent(context, OrderDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("date", date);
                bundle.putInt("detailTime", detailTime);
                bundle.putParcelable("doctor", doctor);
                bundle.putParcelable("hospital",hospital);
                bundle.putParcelable("department", department);
                bundle.putParcelable("professional", professional);
                intent.putExtras(bundle);
               
                startActivity(intent);
				
				dialog.dismiss();

			}
		});
		btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {

				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	/**
	 * Posts the schedule id, date and, when a period was chosen, its code. The values come from
	 * the last phone tap and the current date field.
	 */
	private void confirmAppointment() {

		Response.Listener listener = new Response.Listener() {
			@Override
			public void onResponse(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    String data = jsonObject.getString("data");
                    LogUtils.i("AppointmentDate=" + data);
                    ToastUtils.show(context, "预约成功！");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Logs the server's error body when one came back, then tells the user the booking
				// failed.
				if (error.networkResponse != null) {
					Log.v("DETAIL:",new String(error.networkResponse.data)); 
				}
				ToastUtils.show(context, "预约失败，请重试");
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		
		params.put("schedule", scheduleId);
		params.put("date", date);
		if(detailTime >0){
			params.put("time",detailTime+ "");
		}
		RequestUtils.createRequest(context, Urls.getMopHostUrl(), "/appointments", true, params, true, listener, errorListener);
	}
	
	/**
	 * 上下午晚上的排班
	 */
	private Schedule firstSchedule;
	private Schedule secondSchedule;
	private Schedule thirdSchedule;
	/**
	 * Loads one day's schedules and fills the morning, afternoon and evening rows. It relies on
	 * the shared time field, which the block before the request sets.
	 */
	private void getDoctorSchedule(String date) {

		Response.Listener listener = new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				proDialog.dismiss();
                try {
                	Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject((String) response);
                    String data = jsonObject.getString("data");
                    // Schedules are ordered by their earliest period (1, then 2, then 3), without
                    // duplicates; schedules with none of those periods are dropped. For example, A
                    // with [1,2] and B with [2] give [A, B].
                    if(!"[]".equals(data)){
                	   List<Schedule> scheduleList =  gson.fromJson(data, new TypeToken< List<Schedule>>(){}.getType());
                	   
                	   
                	   List<Schedule> schelist= new ArrayList<Schedule>();
                	   	schelist.clear();
                	   int[] time ={1,2,3};
                	   for(int i=0;i<time.length;i++){
                		   for(int j=0;j<scheduleList.size();j++){
                			   if(scheduleList.get(j).getTime().contains(time[i])){
                				   if(!schelist.contains(scheduleList.get(j))){
                					   schelist.add( scheduleList.get(j));
                				   }
                				 
                			   }
                		   }
                	   }
                	   // 先全部隐藏，再显示有排班的时段
                	   morning_layout.setVisibility(View.GONE);
                	   afternoon_layout.setVisibility(View.GONE);
                	   evening_layout.setVisibility(View.GONE);
                	   // Each row shows the last schedule in order that covers its period. In the
                	   // example above, morning shows A, afternoon shows B (overwriting A) and
                	   // evening stays hidden.
                	   for(int sh=0;sh<schelist.size();sh++){
                		   if(schelist.get(sh).getTime().contains(1)){
                			   morning_layout.setVisibility(View.VISIBLE);
                     	   hospital1_name.setText(schelist.get(sh).getHospital().getShortName());
                     	   depart1_tv.setText(schelist.get(sh).getDepartment().getName());
                     	   firstSchedule = schelist.get(sh);
                     	 
                     	  }
                		   if(schelist.get(sh).getTime().contains(2)){
                			 afternoon_layout.setVisibility(View.VISIBLE);
                      	   hospital2_name.setText(schelist.get(sh).getHospital().getShortName());
                      	   depart2_tv.setText(schelist.get(sh).getDepartment().getName());
                      	   secondSchedule = schelist.get(sh);
                      	  
                      	  }
                		   if(schelist.get(sh).getTime().contains(3)){
                			 evening_layout.setVisibility(View.VISIBLE);
                       	   hospital3_name.setText(schelist.get(sh).getHospital().getShortName());
                       	   depart3_tv.setText(schelist.get(sh).getDepartment().getName());
                       	   thirdSchedule = schelist.get(sh);
                       	   
                       	  }
                	   }
                    }else{
                    	morning_layout.setVisibility(View.GONE);
 			    	   afternoon_layout.setVisibility(View.GONE);
 			    	   evening_layout.setVisibility(View.GONE);
 			    	  ToastUtils.show(context, "无可预约信息，请选择其它时间");
                    
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request hides all three rows.
				proDialog.dismiss();
				ToastUtils.show(context, "sorry，服务器开小差了");
				morning_layout.setVisibility(View.GONE);
		    	   afternoon_layout.setVisibility(View.GONE);
		    	   evening_layout.setVisibility(View.GONE);
			}
		};
		    // Only today's date gets a period code, based on the clock: 09:00 gives "1", 15:00
		    // gives "2" and 20:00 gives "3". Other dates send an empty code. At exactly
		    // 12:00:00.000 or 18:00:00.000 none of the comparisons match, so time keeps its
		    // previous value.
		    try {
		    	//系统当前时间
		    	Date d2 = new Date();
		         String time_now = new SimpleDateFormat("yyyy-MM-dd").format(d2);
		         //以选中的时间
				if(time_now.equals(date)){
					String subtime1 = date+" 12:00:00";
					String subtime2 = date+" 18:00:00";
					
					Date d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(subtime1);
			        Date d3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(subtime2);
			        
			        if(d2.getTime() < d1.getTime()){
			        	time = "1" ;                   	 //当前时间小于中午12点
			        }else if(d2.getTime() < d3.getTime()&&d2.getTime() > d1.getTime()){
			        	time ="2";
			        }else if(d2.getTime()> d3.getTime()){
			        	time ="3";						//当前时间大于晚上6点
			        }
				}else{
					time ="";
				}
		        
			} catch (ParseException e) {
				e.printStackTrace();
			}
		    
		LogUtils.e("method=/schedules?doctor=" + doctorId + "&date=" + date);
		 RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(), "/schedules?doctor=" + doctorId + "&date=" + date+"&time="+time, false,"", "", listener, errorListener);
	}
	
	
	/**
	 * 医院详情
	 */
	private void goHospitalDetail(Schedule schedule,int detailTime) {
		// Hands the schedule's own doctor, hospital and department to the hospital screen, not the
		// ones this activity received. A null schedule or a code of 0 or less shows a toast
		// instead.
		if(schedule != null && detailTime > 0){
			
		Intent intent = new Intent(context, HospitalDetailActivity2.class);
		Bundle bundle = new Bundle();
		bundle.putString("scheduleId", schedule.getId());
		bundle.putString("date", date);
		bundle.putInt("detailTime", detailTime);
		bundle.putParcelable("doctor", schedule.getDoctor());
		bundle.putParcelable("hospital", schedule.getHospital());
		bundle.putParcelable("department", schedule.getDepartment());
		LogUtils.e("hospital="+schedule.hospital);
		
		intent.putExtras(bundle);
		startActivity(intent);
		}else{
			ToastUtils.show(context, "服务器开小差了~~");
		}
	}
	
	

	/**
	 * 点评
	 */
	private void getData(String doctorId) {

		Response.Listener listener = new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				try {
					Gson gson = new Gson();
					JSONObject jsonObject = new JSONObject((String) response);
					String data = jsonObject.getString("data");
                    if(!"[]".equals(data)){
					
					// Refills commentList with the list parsed from this response.
					List<Comment> loaded = gson.fromJson(data, new TypeToken<List<Comment>>() {}.getType());
					commentList.clear();
					commentList.addAll(loaded);

					// Both counters show the number of comments loaded, replacing the star count
					// text set in initData.
					comment_number_tv.setText("点评（" + commentList.size() + "）");
					comment_num_tv.setText(commentList.size() + "条");
					
					// Only the first call creates the adapter. Every later call notifies the
					// adapter and sizes the list again.
					for (int i = 0; i < commentList.size(); i++) {
						processData(commentList.get(i));
					}
                   }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(),
				"/doctors/" + doctorId + "/comments", true, cursor, count,
				listener, errorListener);
	}

	/**
	 * The comment argument is not read; the method works on the shared commentList.
	 */
	public void processData(Comment comment) {
		if (listviewAdapter == null) {
			listviewAdapter = new DocComAdapter(commentList, context);
			listView.setAdapter(listviewAdapter);

			setListViewHeight(listView);
		} else {
			listviewAdapter.notifyDataSetChanged();
			setListViewHeight(listView);
		}
	}

	/**
	 * Sizes a ListView inside the ScrollView to the height of all its rows, so the list shows
	 * every row without scrolling itself. Each row is measured unconstrained, and the total adds
	 * one divider between each pair of rows. For example, three 100px rows with 2px dividers give
	 * 304px.
	 */
	public void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));

		listView.setLayoutParams(params);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Matches the ShareSDK.initSDK call in initView.
		ShareSDK.stopSDK();
	}
	
	@Override
	protected void onDestroy() {
		if (teleListener != null) {
			// LISTEN_NONE stops the telephony callbacks so they no longer reach this activity once
			// it is destroyed.
			mTelephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_NONE);
			teleListener = null;
		}
		super.onDestroy();
	}
	
	
}
