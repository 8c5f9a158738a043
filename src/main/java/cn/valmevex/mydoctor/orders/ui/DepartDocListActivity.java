/*
 * Shows the doctors of one department, whose id arrives as the "departmentId" extra, in a list
 * that loads more rows when pulled up at its end, and opens a doctor's detail screen on tap.
 * initData uses views bound in initView, so it must run after it. It reads a last-known location,
 * requests the first page and wires the click and refresh listeners. Each page comes from
 * getDoctorData, which appends to the shared doctorList that the adapter renders. The next page's
 * cursor is the id of the last loaded doctor. MyListener keeps the coordinates current for later
 * requests until onDestroy removes it.
 */
package cn.valmevex.mydoctor.orders.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.doctor.DoctorDetailActivity;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.DbHelper;
import cn.valmevex.mydoctor.base.utils.FileUtils;
import cn.valmevex.mydoctor.base.utils.PrefUtils;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.SaveImage;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.orders.entity.Doctor;
import cn.valmevex.mydoctor.view.widget.LoadingDialog;

import com.chinaway.framework.swordfish.exception.DbException;
import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.network.http.toolbox.ImageLoader;
import com.chinaway.framework.swordfish.util.LogUtils;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 科室下有关医生
 */
public class DepartDocListActivity extends BaseActivity {
    private PullToRefreshListView listView;
    /**
     * cursor is empty for the first page and later holds the last loaded doctor's id. count is the
     * page size, sent as the string "10".
     */
    private String cursor = "", count = "10";
    private LoadingDialog proDialog;
    private ArrayList<Doctor> doctorList = new ArrayList<>();
    private ListViewAdapter listviewAdapter;
    private LocationManager lm;
    private MyListener listener;
    /**
     * 0.0 means no fix yet. getDoctorData leaves the coordinates out of the query while either one
     * is exactly 0.0.
     */
    private double userLatitude = 0.0, userLongitude = 0.0;
    /**
     * refreshComplete posts to this handler, which is bound to the thread that created the
     * activity.
     */
    private Handler mHandler = new Handler();
    private ImageView back_iv;
    private TextView title_top;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_depart_doc);
        title_top = (TextView) findViewById(R.id.id_include).findViewById(R.id.tvTop);
        listView = (PullToRefreshListView) findViewById(R.id.doctor_listView);
        // Only a pull-up at the end of the list starts a load, so the pull-down callback below is
        // left empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        proDialog = new LoadingDialog(context, getResources().getString(R.string.request_loading));
        back_iv = (ImageView) findViewById(R.id.back_iv);
        back_iv.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        title_top.setText("医生列表");
        title_top.getPaint().setFakeBoldText(true);
        // Declared final so the anonymous refresh listener can reuse the same department id for
        // every later page.
        final String departmentId = getIntent().getStringExtra("departmentId");
        // The location lookup runs before the first request so that a cached fix, if there is one,
        // is already in the first page's query.
        getLocation();
        if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
            proDialog.show();
            getDoctorData(departmentId);
        } else {
            ToastUtils.show(context, "网络连接失败，请重试");

        }
        // The request is asynchronous, so this logs the size before any response has been applied.
        LogUtils.e("doctorList.size=" + doctorList.size());
        // The adapter is created even without a network, so an empty list is shown and can still
        // be pulled up to retry.
        listviewAdapter = new ListViewAdapter();
        listView.setAdapter(listviewAdapter);
        listviewAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, DoctorDetailActivity.class);
                Bundle bundle = new Bundle();
                // Each click position is offset by one because the pull-to-refresh list puts its
                // own header row at position 0. Index position - 1 is the doctor in doctorList.
                bundle.putString("id", doctorList.get(position - 1).getId());
                if (doctorList.get(position - 1).getHospitals() != null && doctorList.get(position - 1).getHospitals().size() > 0) {
                    bundle.putString("hospitalId", doctorList.get(position - 1).getHospitals().get(0).getId());
                }
                bundle.putParcelable("professional", doctorList.get(position - 1).getProfessional());
                if (doctorList.get(position - 1).getNextDate() != null) {
                    try {
                        // Parsing and then formatting with the same pattern normalizes the value
                        // to zero-padded yyyy-MM-dd. Any text after the date, such as a time, is
                        // ignored by parse. If parsing fails, no "date" is put in the bundle.
                        Date date = new SimpleDateFormat("yyyy-MM-dd").parse(doctorList.get(position - 1).getNextDate());
                        final String time = new SimpleDateFormat("yyyy-MM-dd").format(date);
                        bundle.putString("date", time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A doctor without a next date is opened on today's date.
                    String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                    bundle.putString("date", time);
                }
                // Every doctor opened from this list carries "isreview" set to "true".
                bundle.putString("isreview", "true");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (NetWorkDetectionUtils.checkNetworkAvailable(context)) {
                    proDialog.show();
                    if (doctorList.size() > 0) {
                        // The id of the last loaded doctor becomes the cursor, so the server
                        // returns the rows after it.
                        cursor = String.valueOf(doctorList.get(doctorList.size() - 1).getId());
                        LogUtils.e("cursor=" + cursor);
                        getDoctorData(departmentId);
                    } else {
                        // With nothing loaded there is no id to page from, so the first page is
                        // requested again.
                        cursor = "";
                        getDoctorData(departmentId);
                    }
                } else {
                    // With no network, the refresh indicator still has to be stopped, or the list
                    // would stay in its loading state.
                    refreshComplete();
                    ToastUtils.show(context, getResources().getString(R.string.net_work_err));
                }

            }
        });
    }



    /**
     * Builds the "/doctors" query from the department and any known coordinates, then sends a GET
     * with the current cursor and count. On success the rows are appended and saved. A "[]" result
     * only shows a toast. On failure the spinners are stopped and nothing else changes.
     */
    private void getDoctorData(String departmentId) {
        Response.Listener<Object> listener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                // Both spinners are stopped before parsing, so they close even if parsing throws.
                proDialog.dismiss();
                listView.onRefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject((String) response);
                    String dataresult = jsonObject.getString("data");
                    // An empty page is detected by exact string comparison with "[]", the case
                    // when the cursor has passed the last doctor.
                    if (!"[]".equals(dataresult)) {
                        //查到记录了
                        ArrayList<Doctor> doctorArrayList = new Gson().fromJson(dataresult, new TypeToken<List<Doctor>>() {
                        }.getType());
                        LogUtils.e("doctorArrayList.size:" + doctorArrayList.size());
                        // Pages are appended and never reset, so the list grows with every
                        // successful pull-up.
                        doctorList.addAll(doctorArrayList);
                        listviewAdapter.notifyDataSetChanged();
                        //保存到数据库
                        DbHelper.getDbUtils((short) 1).saveOrUpdateAll(doctorList);
                    } else {
                        ToastUtils.show(context, "没有数据了");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    proDialog.dismiss();
                } catch (DbException e) {
                    // A database failure happens after the list was updated, so the new rows stay
                    // on screen even though they were not saved.
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listView.onRefreshComplete();
                proDialog.dismiss();

            }
        };
        // For department "12" with a fix, the query becomes
        // "?department=12&latitude=<lat>&longitude=<lng>". Without a fix it is just
        // "?department=12".
        StringBuilder stringBuilder = new StringBuilder("");
        stringBuilder.append("?department=" + departmentId);
        if (0.0 != userLatitude && 0.0 != userLongitude) {
            stringBuilder.append("&latitude=" + userLatitude + "&longitude=" + userLongitude);
        }
        LogUtils.e("method:" + stringBuilder.toString());
        // The cursor and count fields are read here at call time, so the refresh listener must set
        // the cursor before calling this method.
        RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(), "/doctors" + stringBuilder.toString(), true, cursor, count, listener, errorListener);
    }

    /**
     * Registers MyListener with the best enabled provider that meets the criteria, then seeds the
     * coordinates from a cached fix. GPS is tried first. The network provider is used if GPS is on
     * but has no cached fix, or if GPS is off. If neither provider is enabled, a toast asks the
     * user to turn GPS on.
     */
    private void getLocation() {
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        listener = new MyListener();
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setCostAllowed(true);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        // 获取最能满足上面创建的Criteria对象的位置提供者
        String provider = lm.getBestProvider(criteria, true);
        //设置最短更新间隔和更新距离
        if (provider != null) {
            // Updates come at most every 5000 ms and only after a move of 10 m. If no enabled
            // provider matches, no listener is registered and only cached fixes are used.
            lm.requestLocationUpdates(provider, 5000, 10, listener);
        }
        // 检查gps是否打开，未打开则尝试网络定位
        if (lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            Location localtion = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (localtion != null) {
                userLatitude = localtion.getLatitude();
                userLongitude = localtion.getLongitude();
            } else {
                // GPS is enabled but has no cached fix, so the network provider's last fix is
                // tried instead.
                Location localtion1 = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (localtion1 != null) {
                    userLatitude = localtion1.getLatitude();
                    userLongitude = localtion1.getLongitude();
                }
            }
        } else if (lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            Location localtion = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (localtion != null) {
                userLatitude = localtion.getLatitude();
                userLongitude = localtion.getLongitude();
            }
        } else {
            ToastUtils.show(context, "请打开GPS，方便确定您的位置");
        }
    }
    /**
     * Holds a row's child views so a recycled row can be refilled without looking them up again.
     * It is stored as the row view's tag.
     */
    class ViewHolder {
        TextView doctname;
        TextView yeardoct;
        TextView hosptionname;
        TextView discount;
        TextView couentcount;
        TextView descprit;
        TextView loctionspace;
        TextView payself;
        TextView gift;
        TextView shprosname;
        TextView departname;
        ImageView doctimage;
        RatingBar mratingBar;
        LinearLayout todoctor;
        RelativeLayout tohospital;
    }

    /**
     * Reads doctorList directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class ListViewAdapter extends BaseAdapter {
        private String path;
        private String pathname;
        /**
         * One cache is shared by all rows. Its imagepath is set again before each download.
         */
        private SaveImage bitmapCache = new SaveImage();
        private int defaultHeadRes = R.drawable.head_women;


        @Override
        public int getCount() {
            return doctorList.size();
        }

        @Override
        public Object getItem(int position) {
            return doctorList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position. Click handling reads doctorList by position instead.
            return position;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            Doctor doctor = doctorList.get(i);
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_recommend_tag, null);
                viewHolder.todoctor = (LinearLayout) convertView.findViewById(R.id.id_to_doctor);
                viewHolder.tohospital = (RelativeLayout) convertView.findViewById(R.id.id_to_hosp);
                viewHolder.doctimage = (ImageView) convertView.findViewById(R.id.user_avatar_iv);
                viewHolder.doctname = (TextView) convertView.findViewById(R.id.id_item_doct_name);
                viewHolder.yeardoct = (TextView) convertView.findViewById(R.id.id_year_doc);
                viewHolder.shprosname = (TextView) convertView.findViewById(R.id.id_shapres);
                viewHolder.couentcount = (TextView) convertView.findViewById(R.id.id_coumt_couont);
                viewHolder.mratingBar = (RatingBar) convertView.findViewById(R.id.id_doct_ratingBar);
                viewHolder.descprit = (TextView) convertView.findViewById(R.id.id_doc_spit);
                viewHolder.hosptionname = (TextView) convertView.findViewById(R.id.id_hosp_name);
                viewHolder.loctionspace = (TextView) convertView.findViewById(R.id.id_item_location);
                viewHolder.discount = (TextView) convertView.findViewById(R.id.id_discount);
                viewHolder.gift = (TextView) convertView.findViewById(R.id.id_gift);
                viewHolder.payself = (TextView) convertView.findViewById(R.id.id_payself);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The hospital section of the shared row layout is hidden in every row of this list.
            viewHolder.tohospital.setVisibility(View.GONE);
            viewHolder.doctname.setText(doctor.getName());
            if (!TextUtils.isEmpty(doctor.getCareer())) {
                viewHolder.yeardoct.setText(doctor.getCareerDisplay());
            } else {
                viewHolder.yeardoct.setText("");
            }
            // getProfessional() must not be null here, or binding the row fails.
            viewHolder.shprosname.setText(doctor.getProfessional().getName());

            viewHolder.couentcount.setText(doctor.getStarCount() + "条");
            viewHolder.mratingBar.setRating(Integer.valueOf(doctor.getTotalStar()));
            if (!TextUtils.isEmpty(doctor.getSpecial())) {
                String str = "擅长：" + doctor.getSpecial();
                SpannableStringBuilder ssb = new SpannableStringBuilder(str);
                // The span covers indices 0 to 3, the three characters of the "擅长：" prefix, so
                // only that label takes the special color.
                ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.special_color)), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                viewHolder.descprit.setText(ssb);
            } else {
                viewHolder.descprit.setText("");
            }

            //头像
            defaultHeadRes = R.drawable.head_women;
            if (doctor.getGender() != null) {
                if (doctor.getGender().equals("true")) {
                    defaultHeadRes = R.drawable.head_men;
                } else if (doctor.getGender().equals("false")) {
                    defaultHeadRes = R.drawable.head_women;
                }
            }

            // The avatar comes from the local file at FileUtils.path plus the avatar path if that
            // file exists. Otherwise it comes from the in-memory cache by CDN URL. If neither has
            // it, ImageLoader downloads it, showing the default head while loading and on failure.
            if (doctor.getAvatar() != null && !TextUtils.isEmpty(doctor.getAvatar())) {
                pathname = doctor.getAvatar();
                try {
                    // The avatar's base name between the last '/' and the last '.' is URL-encoded
                    // and given a .jpg suffix. For example, "a/b/my pic.png" becomes
                    // "doctor/my+pic.jpg". An avatar with no '.' after its last '/' keeps its whole
                    // last segment.
                    int end = pathname.lastIndexOf(".") > pathname.lastIndexOf("/") ? pathname.lastIndexOf(".") : pathname.length();
                    pathname = "doctor/" + URLEncoder.encode(pathname.substring(pathname.lastIndexOf("/") + 1, end), "UTF-8") + ".jpg";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The local lookup uses the raw avatar path, while the CDN URL uses the encoded
                // pathname built above.
                path = FileUtils.path + doctor.getAvatar();
                File fi = new File(path);
                if (fi.exists()) {
                    viewHolder.doctimage.setImageBitmap(BitmapFactory.decodeFile(fi.getPath()));
                } else {
                    String url1 = "http://www." + PrefUtils.getQiNiuCDN(context, "qiniu", "qiniu_key", "images.example") + "/" + pathname;
                    if (bitmapCache.getBitmap(url1) != null) {
                        viewHolder.doctimage.setImageBitmap(bitmapCache.getBitmap(url1));
                    } else {
                        // The cache gets the directory part of the local path, up to and including
                        // the last '/'. For example, ".../a/b/x.png" gives ".../a/b/".
                        bitmapCache.imagepath = path.substring(0, path.lastIndexOf("/") + 1);
                        ImageLoader imageLoader = new ImageLoader(RequestUtils.getRequestQueue(context), bitmapCache);
                        // The same default head is used for both the loading image and the error
                        // image.
                        ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.doctimage, defaultHeadRes, defaultHeadRes);
                        imageLoader.get(url1, listener);
                    }
                }

            } else {
                viewHolder.doctimage.setImageResource(defaultHeadRes);
            }
            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // lm and listener are assigned in getLocation during initData, and updates are removed
        // here so fixes stop arriving after the screen is destroyed.
        lm.removeUpdates(listener);
        listener = null;
    }

    private class MyListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // A new fix only changes the coordinates for later page requests. Rows already loaded
            // are not refetched.
            userLatitude = location.getLatitude();
            userLongitude = location.getLongitude();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                onBackPressed();
                break;

            default:
                break;
        }

    }

    //刷新停止
    private void refreshComplete() {
        // Stopping the refresh is posted to the handler rather than run directly inside the
        // refresh callback.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }
}
