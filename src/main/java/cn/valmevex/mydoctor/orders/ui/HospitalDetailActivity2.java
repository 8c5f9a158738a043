/*
 * Shows one hospital's details from the Parcelable extras: name, starting fee, star rating,
 * address, an image pager with dot indicators, a description that collapses past four lines,
 * discount rows, department names and the comment list. The main button works in one of two modes.
 * In booking mode it opens the dialer with a contact number and registers TeleListener, and a
 * finished call sets showDialog. onResume turns that flag into a confirmation dialog that posts an
 * appointment and opens OrderDetailActivity. In review mode it opens AddCommentActivity. The
 * collect icon toggles a favorite through /favorites requests, and isFavorite is kept in step with
 * the icon.
 */
package cn.valmevex.mydoctor.orders.ui;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.base.ValmevexApplication;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.CommonUtils;
import cn.valmevex.mydoctor.base.utils.FileUtils;
import cn.valmevex.mydoctor.base.utils.PrefUtils;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.main.ui.login.LoginActivity;
import cn.valmevex.mydoctor.onekeyshare.OneKeyShareCallback;
import cn.valmevex.mydoctor.onekeyshare.OnekeyShare;
import cn.valmevex.mydoctor.onekeyshare.ShareContentCustomizeCallback;
import cn.valmevex.mydoctor.orders.adapter.HosComAdapter;
import cn.valmevex.mydoctor.orders.adapter.HosImageAdapter;
import cn.valmevex.mydoctor.orders.entity.Department;
import cn.valmevex.mydoctor.orders.entity.Doctor;
import cn.valmevex.mydoctor.orders.entity.HosComment;
import cn.valmevex.mydoctor.orders.entity.Hospital;
import cn.valmevex.mydoctor.orders.entity.Sales;
import cn.valmevex.mydoctor.sale.ui.ValmevexCardActivity;
import cn.valmevex.mydoctor.view.ProDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: HospitalDetailActivity2
 * @Description: 预约界面，mainpage
 */
public class HospitalDetailActivity2 extends BaseActivity {
    // 空闲
    public static final int CALL_TYPE_IDEL = 0;
    // 拨打
    public static final int CALL_TYPE_CALLING = 1;
    // 响铃
    public static final int CALL_TYPE_RING = 2;
    /**
     * Read from Intent extras in initData. hospital must be non-null, because nearly every method
     * dereferences it without a check.
     */
    private Hospital hospital;
    private Doctor doctor;
    private Department department;
    /**
     * scheduleId and date are only forwarded, as request parameters in confirmAppointment and as
     * extras to OrderDetailActivity.
     */
    private String scheduleId;
    private String date;

    /**
     * Defaults to 0 when the extra is absent. confirmAppointment sends a "time" parameter only
     * when this is positive.
     */
    private int detailTime;
    /**
     * Created lazily by the first processData call and reused afterwards.
     */
    private HosComAdapter listviewAdapter;
    /**
     * The same list instance is handed to HosComAdapter. It is cleared and refilled on each
     * comment response and is never reassigned.
     */
    private List<HosComment> commentList = new ArrayList<HosComment>();
    private ListView listView;
    private ScrollView scroll_layout;
    private TextView title_top;
    private TextView cost_tv;
    private ViewPager viewPager;
    private LinearLayout dot_layout;
    /**
     * Dot indicators, one per pager page. initDot fills the array, and it only runs when there is
     * more than one image.
     */
    private ImageView[] imageViews;
    private LinearLayout star_layout;
    private TextView hospital_loc_tv;
    private RelativeLayout loca_layout;
    private TextView depart_tv;
    private ImageView arrow_iv;
    private TextView comment_num_tv;
    private ImageView arrow_comment_iv;
    private ProDialog proDialog;
    private RelativeLayout depart_layout;
    private Button confirm_btn;
    /**
     * True whenever the "isreview" extra is present, whatever its value.
     */
    private boolean isreview;
    private LinearLayout comment_list_layout;
    /**
     * Holds the most recently inflated pager page. It only serves as a temporary inside the image
     * loop.
     */
    private View pager;
    private ImageView collect_iv;
    private ImageView share_iv;
    private Button comment_btn;
    private TextView desc_value_tv;
    /**
     * Share image link built by showShare. The share callback reads it later, so it must be
     * assigned before the share UI opens.
     */
    private String url;
    private RelativeLayout mShowMore;
    private ImageView mImageSpread;
    private ImageView mImageShrinkUp;
    /**
     * Starts at SHRINK_UP_STATE (1), the collapsed description. Each show_more click flips it
     * between SHRINK_UP_STATE and SPREAD_STATE.
     */
    private int mState = 1;
    private static final int SHOW_CONTENT_NONE_STATE = 0;
    private static final int SPREAD_STATE = 2;
    private static final int SHRINK_UP_STATE = 1;
    private TextView more_tv;
    private static final int VIDEO_CONTENT_DESC_MAX_LINE = 4;
    /**
     * Set by TeleListener when a call ends. onResume reads it and then resets it to false, so each
     * finished call produces at most one dialog.
     */
    private Boolean showDialog = false;
    private TelephonyManager mTelephonyMgr;
    private TeleListener mTeleListener;
    /**
     * Mirrors the collect icon and decides whether a tap adds or removes the favorite.
     */
    private boolean isFavorite = false;
    private ImageView back_iv;
    /**
     * The last call state TeleListener saw, stored as one of the CALL_TYPE_* constants.
     */
    private int oldState = 0;
    private LinearLayout sale_layout;
    private TextView sale_tv;
    /**
     * Replaced by a fresh inflation for every discount row in initData.
     */
    private RelativeLayout itemLayout;
    private LayoutInflater inflater;
    private TextView title_sale_tv;
    private View line_discount;

    @Override
    protected void initView() {
        // Must run before any findViewById below. Otherwise the lookups return null.
        setContentView(R.layout.activity_hospital_detail2);
        // 分享
        ShareSDK.initSDK(this);
        // The title text view is looked up inside the included header layout, not in the activity
        // root.
        title_top = (TextView) findViewById(R.id.id_include).findViewById(R.id.tvTop);
        title_top.getPaint().setFakeBoldText(true);
        collect_iv = (ImageView) findViewById(R.id.collect_iv);
        share_iv = (ImageView) findViewById(R.id.share_iv);
        collect_iv.setVisibility(View.VISIBLE);
        share_iv.setVisibility(View.VISIBLE);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        cost_tv = (TextView) findViewById(R.id.cost_tv);
        dot_layout = (LinearLayout) findViewById(R.id.dot_layout);
        star_layout = (LinearLayout) findViewById(R.id.star_layout);
        hospital_loc_tv = (TextView) findViewById(R.id.hospital_loc_tv);
        depart_tv = (TextView) findViewById(R.id.depart_tv);
        arrow_iv = (ImageView) findViewById(R.id.arrow_iv);
        comment_num_tv = (TextView) findViewById(R.id.comment_num_tv);
        arrow_comment_iv = (ImageView) findViewById(R.id.arrow_comment_iv);
        listView = (ListView) findViewById(R.id.comment_lv);
        loca_layout = (RelativeLayout) findViewById(R.id.hos_location_layout);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        scroll_layout = (ScrollView) findViewById(R.id.scroll_layout);
        comment_list_layout = (LinearLayout) findViewById(R.id.comment_list_layout);
        collect_iv = (ImageView) findViewById(R.id.collect_iv);
        depart_layout = (RelativeLayout) findViewById(R.id.depart_layout);
        // mState belongs to this screen, so each opened hospital starts with the description
        // collapsed.
        desc_value_tv = (TextView) findViewById(R.id.desc_value_tv);
        mShowMore = (RelativeLayout) findViewById(R.id.show_more);
        mImageSpread = (ImageView) findViewById(R.id.spread);
        mImageShrinkUp = (ImageView) findViewById(R.id.shrink_up);
        more_tv = (TextView) findViewById(R.id.more_tv);
        back_iv = (ImageView) findViewById(R.id.back_iv);
        // Every clickable view shares the single onClick handler, which dispatches by view id.
        back_iv.setOnClickListener(this);
        mShowMore.setOnClickListener(this);
        arrow_iv.setOnClickListener(this);
        loca_layout.setOnClickListener(this);
        arrow_comment_iv.setOnClickListener(this);
        confirm_btn.setOnClickListener(this);
        comment_list_layout.setOnClickListener(this);
        collect_iv.setOnClickListener(this);
        depart_layout.setOnClickListener(this);
        share_iv.setOnClickListener(this);
        sale_layout = (LinearLayout) findViewById(R.id.sale_layout);
        line_discount = (View) findViewById(R.id.line_discount);
        inflater = LayoutInflater.from(context);
        // This first inflation is never added to the screen. Each sale row in initData inflates
        // its own copy.
        itemLayout = (RelativeLayout) inflater.inflate(R.layout.item_sale_layout, null, false);
        // One loading dialog is reused by the initial loads and by the favorite toggle.
        proDialog = new ProDialog(context, getResources().getString(R.string.request_loading));
        // Kept so the call-state listener can be registered in onClick and unregistered in
        // onDestroy.
        mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

    }

    @Override
    protected void initData() {
        // initData relies on the views already found in initView.
        doctor = getIntent().getParcelableExtra("doctor");
        hospital = getIntent().getParcelableExtra("hospital");
        department = getIntent().getParcelableExtra("department");
        scheduleId = getIntent().getStringExtra("scheduleId");
        date = getIntent().getStringExtra("date");
        detailTime = getIntent().getIntExtra("detailTime", 0);
        // 判断是预约还是点评
        isreview = getIntent().getStringExtra("isreview") != null;
        if (isreview) {
            // In review mode only the label changes here. onClick checks isreview again to choose
            // the action.
            confirm_btn.setText("我要点评");
        }
        // 医院
        LogUtils.e("hospital=" + hospital);
        // A null hospital extra throws here.
        title_top.setText(hospital.getName());
        if (!TextUtils.isEmpty(hospital.getMinPrice())) {
            cost_tv.setText("诊费￥" + hospital.getMinPrice() + "起");
        }
        if (!TextUtils.isEmpty(hospital.getStar())) {
            // The rating string is parsed as a float and truncated. For example, "4.5" becomes 4
            // stars. A non-numeric value throws NumberFormatException.
            int starNum = (int) Float.parseFloat(hospital.getStar());
            CommonUtils.initStar(starNum, star_layout, context);
        }
        if (!TextUtils.isEmpty(hospital.getAddress())) {
            hospital_loc_tv.setText(hospital.getAddress());
        }
        // 展示图片
        ArrayList<String> imageUrls = hospital.getImages();
        // 初始化过度页面
        if (imageUrls.size() > 0) {
            List<View> imageList = new ArrayList<View>();

            // One page view is inflated per URL, so both lists passed to HosImageAdapter have the
            // same length.
            for (int i = 0; i < imageUrls.size(); i++) {
                pager = View.inflate(context, R.layout.case_img_item, null);
                imageList.add(pager);
            }

            HosImageAdapter hosImageAdapter = new HosImageAdapter(imageUrls, imageList, context);
            viewPager.setAdapter(hosImageAdapter);
            // 划线
            if (imageUrls.size() > 1) {
                // A single image gets no dots, so imageViews stays unset in that case.
                initDot(imageUrls.size());
            }
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Marks the selected dot as current and resets every other dot. For example,
                    // with 4 pages and position 2, dot 2 gets feature_point_cur and dots 0, 1 and
                    // 3 get feature_point.
                    for (int i = 0; i < imageViews.length; i++) {
                        imageViews[position].setBackgroundResource(R.drawable.feature_point_cur);

                        if (position != i) {
                            imageViews[i].setBackgroundResource(R.drawable.feature_point);
                        }
                    }

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

        } else {
            // With no images the pager is hidden, and dot_layout gets no children.
            viewPager.setVisibility(View.GONE);
        }
        // 介绍
        if (!TextUtils.isEmpty(hospital.getDesc())) {
            desc_value_tv.setText(hospital.getDesc());
            // The check is posted so it runs after layout. Before layout, getLineCount does not
            // yet reflect the wrapped text.
            desc_value_tv.post(new Runnable() {
                @Override
                public void run() {

                    // For example, text that wraps to 6 lines is clamped to 4 with an end ellipsis
                    // and the show_more toggle appears. Text of 3 lines leaves the toggle hidden.
                    if (desc_value_tv.getLineCount() > VIDEO_CONTENT_DESC_MAX_LINE) {
                        desc_value_tv.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
                        desc_value_tv.setEllipsize(TextUtils.TruncateAt.END);

                        //如果太长就将大于4行的，进行展开、折叠的布局展示
                        mShowMore.setVisibility(View.VISIBLE);
                    }
                }
            });


        }

        // One params object is shared by all discount rows: full width, wrapped height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        //添加折扣
        if (hospital.getSales() != null && !"[]".equals(hospital.getSales()) && hospital.getSales().size() > 0) {
            line_discount.setVisibility(View.VISIBLE);
            sale_layout.setVisibility(View.VISIBLE);
            // Each discount becomes a row with a name chip colored from the sale's hex value and a
            // title.
            for (int i = 0; i < hospital.getSales().size(); i++) {
                itemLayout = (RelativeLayout) inflater.inflate(R.layout.item_sale_layout, null, false);
                sale_tv = (TextView) itemLayout.findViewById(R.id.sale_tv);
                title_sale_tv = (TextView) itemLayout.findViewById(R.id.title_sale_tv);
                LogUtils.e("sales:" + hospital.getSales());
                sale_tv.setText(hospital.getSales().get(i).getName());
                // The hex value arrives without "#", so it is prefixed here. Color.parseColor
                // throws IllegalArgumentException if the result is not a valid color string.
                String color = "#" + hospital.getSales().get(i).getColorHEX();
                sale_tv.setBackgroundColor(Color.parseColor(color));
                title_sale_tv.setText(hospital.getSales().get(i).getTitle());
                // 这里主要是为了防止已经有parent(该ChildView已经被添加到了一个ViewGroup中)
                ViewGroup parent = (ViewGroup) itemLayout.getParent();
                if (parent != null)
                    parent.removeAllViews();
                // Rows are appended in list order under sale_layout.
                sale_layout.addView(itemLayout, params);
                // Each row gets its own listener bound to its own Sales entry.
                itemLayout.setOnClickListener(new SaleOnClickListener(hospital.getSales().get(i)));
            }

        }
        // 判断是否收藏过
        final String hospitalId = hospital.getId();
        // proDialog is shown before the requests go out. It is dismissed by the comment list
        // response or error, or by a failed favorite check. The department request does not
        // dismiss it.
        if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
            // Shown only when the network is available, because without it no request would
            // dismiss it.
            proDialog.show();
            // The favorite state is queried only for a logged-in user. Otherwise the collect icon
            // keeps its layout default and isFavorite stays false.
            if (ValmevexApplication.getApplication().getUser_2() != null) {
                isFavorited(hospital.getId());
            }


            // The department and comment requests go out together, and their responses may arrive
            // in either order.
            getDepartData(hospitalId);
            getCommentData(hospital.getId());

        } else {
            ToastUtils.show(context, R.string.net_work_err);
        }


    }

    /**
     * @Describe 取科室名字
     **/
    private void getDepartData(String hospitalId) {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object object) {
                try {
                    // Expects a JSON body whose "data" field holds the hospital object. Parse
                    // errors are only printed.
                    JSONObject json = new JSONObject((String) object);
                    String data = json.getString("data");
                    // A "data" value of "[]" means no hospital object, and the department label is
                    // left unchanged.
                    if (!"[]".equals(data)) {
                        Hospital mHospital = new Gson().fromJson(data, Hospital.class);
                        ArrayList<Department> departments = mHospital.getDepartments();
                        StringBuffer stringBuffer = new StringBuffer();
                        // Each name is followed by "、". For example, two departments A and B give
                        // "A、B、", keeping the trailing separator.
                        for (int i = 0; i < departments.size(); i++) {
                            stringBuffer.append(departments.get(i).getName());
                            stringBuffer.append("、");
                        }
                        LogUtils.e("科室名字：" + stringBuffer.toString());
                        depart_tv.setText(stringBuffer.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        // Failures are ignored, and the department label keeps its layout text.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };
        // GET request for the hospital record, with the id appended to the path.
        RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(), "/hospitals/" + hospitalId, false, "", "", listener, errorListener);

    }

    // 划线
    private void initDot(int length) {
        // The array length equals the page count, so onPageSelected can index a dot by page
        // position.
        imageViews = new ImageView[length];
        for (int i = 0; i < length; i++) {
            ImageView imageView = new ImageView(this);
            // These 20x20 params are replaced by lp in addView, so each dot ends up 10x10 with 7
            // horizontal and 10 vertical margins.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            imageView.setPadding(20, 0, 20, 0);
            imageViews[i] = imageView;
            // The first dot starts as current because the pager opens on page 0.
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.feature_point_cur);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.feature_point);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
            lp.setMargins(7, 10, 7, 10);
            dot_layout.addView(imageViews[i], lp);

        }
    }

    /**
     * @Describe 是否已收藏
     **/
    private void isFavorited(String hospitalId) {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String data = jsonObject.getString("data");
                    LogUtils.e("是否收藏过：" + data);
                    // "data" is itself a JSON object string. Its "favorited" field is compared as
                    // text: only "true" selects the filled icon, and any other value clears it.
                    String isFavorited = new JSONObject(data).getString("favorited");
                    if ("true".equals(isFavorited)) {
                        isFavorite = true;
                        collect_iv.setImageResource(R.drawable.like_selected);
                    } else {
                        collect_iv.setImageResource(R.drawable.like_unselected);
                        isFavorite = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Dismisses the shared loading dialog, which was shown before this request went
                // out.
                proDialog.dismiss();
                LogUtils.e("error=" + volleyError.getMessage());
            }
        };
        // The hospital id is passed as a query parameter.
        RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(), "/favorites?hospital=" + hospitalId, false, "", "", listener, errorListener);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 确认预约
            case R.id.confirm_btn:
                // Booking mode dials a contact number. Review mode goes to the comment screen.
                if (!isreview) {
                    String phonenum = "";
                    // The number comes from the doctor first, then the department, then the
                    // hospital. For example, an empty doctor number and a department number "123"
                    // dials the department. If all three are empty the URI is just "tel:". doctor
                    // and department must be non-null here.
                    if (!TextUtils.isEmpty(doctor.getPhoneNumber())) {
                        phonenum = doctor.getPhoneNumber();
                    } else if (!TextUtils.isEmpty(department.getPhoneNumber())) {
                        phonenum = department.getPhoneNumber();
                    } else if (!TextUtils.isEmpty(hospital.getPhoneNumber())) {
                        phonenum = hospital.getPhoneNumber();
                    }
                    // 进行打电话事件
                    if (ValmevexApplication.getApplication().getUser_2() != null) {
                        Uri uri = Uri.parse("tel:" + phonenum);
                        // ACTION_DIAL opens the dialer with the number filled in and leaves
                        // placing the call to the user.
                        Intent hosIntent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(hosIntent);
                        // 监听通话状态
                        if (mTeleListener == null) {
                            mTeleListener = new TeleListener();
                        }
                        // From here TeleListener receives call-state changes. An off-hook state
                        // followed by idle sets showDialog for the next onResume.
                        mTelephonyMgr.listen(mTeleListener, PhoneStateListener.LISTEN_CALL_STATE);

                    } else {
                        ToastUtils.show(context, "请先登录");
                        Intent hosIntent = new Intent(context, LoginActivity.class);
                        startActivity(hosIntent);
                    }

                } else {
                    // Writing a comment also requires a logged-in user. Otherwise the login screen
                    // opens.
                    if (ValmevexApplication.getApplication().getUser_2() != null) {
                        Intent comIntent = new Intent(context, AddCommentActivity.class);
                        comIntent.putExtra("hospitalId", hospital.getId());
                        startActivity(comIntent);
                    } else {
                        ToastUtils.show(context, "请先登录~");
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        startActivity(loginIntent);
                    }


                }
                break;
            // 点评列表
            case R.id.comment_list_layout:
                // The full list opens only after at least one comment has loaded.
                if (commentList.size() > 0) {
                    Intent comIntent = new Intent(this, HosComListActivity.class);
                    comIntent.putExtra("hospitalId", hospital.getId());
                    startActivity(comIntent);
                }

                break;
            case R.id.hos_location_layout:
                Intent hosIntent = new Intent(this, HosLocaActivity.class);
                Bundle bundleLoca = new Bundle();
                // The whole hospital object is passed on as a Parcelable for the location screen.
                bundleLoca.putParcelable("hospital", hospital);
                hosIntent.putExtras(bundleLoca);
                startActivity(hosIntent);
                break;
            // 科室
            case R.id.depart_layout:
                Intent intent = new Intent(this, DepartListActivity.class);
                intent.putExtra("hospitalId", hospital.getId());
                startActivity(intent);
                break;
            // 返回
            case R.id.back_iv:
                onBackPressed();

                break;
            // 分享
            case R.id.share_iv:
                showShare();
                break;
            // 收藏
            case R.id.collect_iv:
                if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
                    // 判断是否为登录状态
                    if (ValmevexApplication.getApplication().getUser_2() != null) {
                        proDialog.show();
                        // isFavorite decides between adding and removing. The dialog shown just
                        // above is dismissed by the success or error handler of whichever request
                        // is sent.
                        if (!isFavorite) {
                            createFavorite(hospital.getId());
                        } else {
                            deleteFavorite(hospital.getId());
                        }

                    } else {
                        ToastUtils.show(context, "请先登录");
                        Intent intent1 = new Intent(context, LoginActivity.class);
                        startActivity(intent1);
                    }


                } else {
                    ToastUtils.show(context, "网络连接失败，请检查网络~");
                }
                break;
            case R.id.show_more:
                if (mState == SPREAD_STATE) {
                    // "缩回"
                    desc_value_tv.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
                    desc_value_tv.requestLayout();
                    mImageSpread.setVisibility(View.VISIBLE);
                    more_tv.setVisibility(View.VISIBLE);
                    more_tv.setText("更多");

                    mState = SHRINK_UP_STATE;


                } else if (mState == SHRINK_UP_STATE) {
                    // "展开"
                    desc_value_tv.setMaxLines(Integer.MAX_VALUE);
                    desc_value_tv.requestLayout();
                    mImageSpread.setVisibility(View.GONE);
                    more_tv.setVisibility(View.GONE);

                    mState = SPREAD_STATE;
                }
                break;
            default:
                break;


        }

    }

    /**
     * @Describe 分享
     **/
    private void showShare() {
        // 获取图片地址
        ArrayList<String> imageUrls = hospital.getImages();
        // The share image link is built only when the hospital has at least one image.
        if (imageUrls.size() > 0) {
            String pathname = imageUrls.get(0);
            try {
                // 截取
                pathname = "hospital/" + URLEncoder.encode(pathname.substring(pathname.lastIndexOf("/") + 1, pathname.lastIndexOf(".")), "UTF-8") + ".jpg";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String path = FileUtils.path;
            final String imageUrls1 = path + imageUrls.get(0);
            // Combines the CDN host stored in preferences, or the given default, with the path
            // built above.
            url = "http://www." + PrefUtils.getQiNiuCDN(context, "qiniu", "qiniu_key", "cdn.example") + "/" + pathname;

        }
        // The share UI is configured step by step and only appears at oks.show at the end.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.icon_marka, getString(R.string.app_name));
        // title标题
        oks.setTitle(getString(R.string.app_name));
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://share.example:1338/mobile/hostpial/" + hospital.getId());
        // text是分享文本
        oks.setText(hospital.getName());

        //上传的是七牛云的图片地址
        oks.setImageUrl(url);
        // 分享链接
        oks.setUrl("http://share.example:1338/mobile/hostpial/" + hospital.getId());
        // comment是我对这条分享的评论
        oks.setComment("育果医生正在成长阶段，欢迎使用");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://share.example:1338/mobile/hostpial/" + hospital.getId());

        OneKeyShareCallback oneKeyShareCallback = new OneKeyShareCallback();

        oks.setSilent(false);
        // 分享回调
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                System.out.println("不是短信的话就进入");
                if (!platform.getName().equals("ShortMessage")) {
                    paramsToShare.setText(hospital.getName());
                    paramsToShare.setImageUrl(url);
                    paramsToShare.setUrl("http://share.example:1338/mobile/hostpial/" + hospital.getId());
                }
            }
        });
        // 自定义复制链接
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_copy);
        String label = "复制链接";
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View v) {
                ToastUtils.show(context, "点击了复制链接");
                ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE); // 剪贴板服务
                // Copies the same hospital page link used by the share targets.
                clip.setText("http://share.example:1338/mobile/hostpial/" + hospital.getId());
                ToastUtils.show(context, "链接已复制");
            }
        };
        oks.setCustomerLogo(logo, label, listener);

        oks.show(this);
    }

    /**
     * @Describe 删除收藏
     **/
    private void deleteFavorite(String hospital) {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The dialog is dismissed and the state flipped before parsing, so the icon
                // updates even if the body has no "data" field.
                proDialog.dismiss();
                try {
                    ToastUtils.show(context, "已取消收藏~");
                    isFavorite = false;
                    collect_iv.setImageResource(R.drawable.like_unselected);
                    JSONObject jsonObject = new JSONObject((String) response);
                    String data = jsonObject.getString("data");
                    LogUtils.e("取消收藏：" + data);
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
        // DELETE request with the hospital id as a query parameter.
        RequestUtils.createRequest_DELETE(context, Urls.getMopHostUrl(), "/favorites?hospital=" + hospital, listener, errorListener);
    }

    /**
     * @Describe 添加收藏
     **/
    private void createFavorite(String hospital) {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // Same ordering as in deleteFavorite: dismiss, then set isFavorite and the icon,
                // then parse.
                proDialog.dismiss();
                try {
                    ToastUtils.show(context, "收藏成功~");
                    isFavorite = true;
                    collect_iv.setImageResource(R.drawable.like_selected);
                    JSONObject jsonObject = new JSONObject((String) response);
                    String data = jsonObject.getString("data");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                proDialog.dismiss();
                LogUtils.e("error:" + error.getMessage());
                error.printStackTrace();

                ToastUtils.show(context, "收藏失败~请重试");
            }
        };
        // The id is sent under the key "hospital" to /favorites.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("hospital", hospital);

        RequestUtils.createRequest(context, Urls.getMopHostUrl(), "/favorites", true, paramsMap, true, listener, errorListener);
    }

    @Override
    protected void onResume() {
        // Keeps the comment list inside the ScrollView from taking focus.
        listView.setFocusable(false);
        // 初始化数据
        if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
            // 获取点评列表
            getCommentData(hospital.getId());
        } else {
            ToastUtils.show(context, R.string.net_work_err);
        }
        // Shows the booking confirmation once after a finished call. The flag is cleared on the
        // next line whether or not it was set.
        if (showDialog) {
            defineDialog();
        }
        showDialog = false;
        super.onResume();
    }

    /**
     * @Describe 获取点评数据
     **/
    private void getCommentData(String hospitalId) {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Dismissed before parsing, so a malformed body still closes the loading dialog.
                proDialog.dismiss();
                try {
                    Gson gson = new Gson();
                    JSONObject jsonObject = new JSONObject(s);
                    String data = jsonObject.getString("data");
                    // Each load replaces the contents of commentList. The count label always
                    // reflects the latest response.
                    List<HosComment> comments = gson.fromJson(data, new TypeToken<List<HosComment>>() {
                    }.getType());
                    commentList.clear();
                    commentList.addAll(comments);
                    comment_num_tv.setText("点评(" + commentList.size() + ")");
                    // processData runs once per comment, and each run refreshes the whole list, so
                    // N comments cause N refreshes.
                    for (int i = 0; i < commentList.size(); i++) {
                        processData(commentList.get(i));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                proDialog.dismiss();
                // Errors without a response body are dropped silently.
                if (volleyError.networkResponse == null || volleyError.networkResponse.data == null) {
                    return;
                }
                String errorData = new String(volleyError.networkResponse.data);
                if (!TextUtils.isEmpty(errorData)) {
                    LogUtils.i(errorData);
                }
            }

        };
        // GET request for the hospital's comments, with the id in the path.
        RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(), "/hospitals/" + hospitalId + "/comments", true, "", "", listener, errorListener);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the initSDK call in initView.
        ShareSDK.stopSDK();

    }

    @Override
    protected void onDestroy() {
        if (mTeleListener != null) {
            // Registering with LISTEN_NONE stops call-state callbacks once the screen is
            // destroyed.
            mTelephonyMgr.listen(mTeleListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    /**
     * @Describe 处理数据方法
     **/
    public void processData(HosComment comment) {
        // The adapter is created only on the first call. Later calls notify the existing adapter
        // and set the list height again. The comment argument is not used.
        if (listviewAdapter == null) {
            listviewAdapter = new HosComAdapter(commentList, context);
            listView.setAdapter(listviewAdapter);
            // The list height is set again after every data change, whether the adapter was just
            // created or only notified.
            CommonUtils.setListViewHeight(listView);
        } else {
            listviewAdapter.notifyDataSetChanged();
            CommonUtils.setListViewHeight(listView);
        }
    }

    /**
     * @Describe 通话结束后提示确认预约的对话框
     **/
    private void defineDialog() {
        // A dialog on the Transparent style, built fresh each time it is shown.
        final Dialog dialog = new Dialog(this, R.style.Transparent);

        dialog.setContentView(R.layout.activity_logout_dialog2);
        dialog.setTitle("提示");

        dialog.getWindow().setGravity(Gravity.CENTER);
        // Not cancelable, so only the two buttons can close it.
        dialog.setCancelable(false);

        TextView content_text = (TextView) dialog.findViewById(R.id.textview_message);
        content_text.setText(getString(R.string.appointment_dialog));

        Button btn_ok = (Button) dialog.findViewById(R.id.button_ok);
        Button btn_cancel = (Button) dialog.findViewById(R.id.button_cancel);

        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The appointment request runs asynchronously. OrderDetailActivity opens
                // immediately, without waiting for its result.
                confirmAppointment();
                Intent intent = new Intent(context, OrderDetailActivity.class);
                Bundle bundle = new Bundle();
                // Forwards the same booking extras this screen received.
                bundle.putString("scheduleId", scheduleId);
                bundle.putString("date", date);
                bundle.putInt("detailTime", detailTime);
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
     * 确认预约（并请求数据）
     */
    private void confirmAppointment() {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    String data = jsonObject.getString("data");
                    LogUtils.i("AppointmentDate=" + data);
                    // The success toast appears only after "data" parses. A body without it goes
                    // to the catch block and shows no toast.
                    ToastUtils.show(context, "预约成功！");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the server's error body when there is one. The failure toast shows in every
                // case.
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    Log.v("DETAIL:", new String(error.networkResponse.data));
                }
                ToastUtils.show(context, "预约失败，请重试");
            }
        };

        // For example, schedule "s1", date "d" and detailTime 0 send only schedule and date.
        // detailTime 14 adds time="14".
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("schedule", scheduleId);
        paramsMap.put("date", date);
        if (detailTime > 0) {
            paramsMap.put("time", detailTime + "");
        }
        RequestUtils.createRequest(context, Urls.getMopHostUrl(), "/appointments", true, paramsMap, true, listener, errorListener);

    }

    /**
     * 此类为电话监听类
     */
    class TeleListener extends PhoneStateListener {
        /**
         * Only an off-hook state followed by idle sets showDialog. Dialing and then hanging up
         * does, and so does answering an incoming call. A ring that ends without going off-hook
         * does not.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                // 空闲
                case TelephonyManager.CALL_STATE_IDLE:
                    if (oldState == CALL_TYPE_CALLING) {
                        // 说明曾经打过电话
                        showDialog = true;
                    }
                    // Every idle state resets the tracker, so the next call starts from a clean
                    // state.
                    oldState = CALL_TYPE_IDEL;
                    break;
                // 拨打
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    oldState = CALL_TYPE_CALLING;
                    break;
                // 响铃
                case TelephonyManager.CALL_STATE_RINGING:
                    oldState = CALL_TYPE_RING;
                    break;

            }
        }
    }

    // 内部监听类
    private class SaleOnClickListener implements View.OnClickListener {
        /**
         * The discount entry this row opens.
         */
        private Sales sales;


        /**
         * The Sales entry is captured per row so each discount opens ValmevexCardActivity with its
         * own data.
         */
        private SaleOnClickListener(Sales sales) {
            this.sales = sales;
        }

        @Override
        public void onClick(View view) {
            // Opens ValmevexCardActivity with this row's Sales entry as the "sales" Parcelable.
            Intent intentCard = new Intent(context, ValmevexCardActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("sales", sales);
            intentCard.putExtras(bundle);
            startActivity(intentCard);

        }
    }
}
