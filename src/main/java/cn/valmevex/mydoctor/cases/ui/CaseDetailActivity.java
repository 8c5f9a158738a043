/*
 * Shows one medical record. The record id comes from the launching Intent's "caseId" extra and is
 * fetched with a GET request. The JSON "data" field is parsed with Gson into a MedicalRecords
 * object, and processData then fills in the hospital name, a reformatted date, a description with
 * a coloured label, and an image pager with dot indicators. initData uses the views and loading
 * dialog bound in initView, so initView has to run first. The dot array built by initDot is what
 * onPageSelected repaints as the user swipes.
 */
package cn.valmevex.mydoctor.cases.ui;

import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.base.common.Urls;
import cn.valmevex.mydoctor.base.utils.RequestUtils;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
import cn.valmevex.mydoctor.orders.adapter.HosImageAdapter;
import cn.valmevex.mydoctor.cases.entity.MedicalRecords;
import cn.valmevex.mydoctor.view.widget.BigImgDialog;
import cn.valmevex.mydoctor.view.widget.LoadingDialog;

import com.chinaway.framework.swordfish.network.http.Response;
import com.chinaway.framework.swordfish.network.http.VolleyError;
import com.chinaway.framework.swordfish.util.NetWorkDetectionUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <dl>
 * <dd>Description: 病例详情</dd>
 * </dl>
 */
public class CaseDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener
{
    private TextView titleView;
    private LinearLayout layoutline;
    // 底部小点图片
    private ImageView[] imageViews;

    private ViewPager viewPager;
    private TextView hospital_name,date_tv,desc_tv;

    private LinearLayout dot_layout;

    /**
     * Stays null until a response parses, and processData leaves every view untouched while it is
     * null.
     */
    private MedicalRecords medical;

    private LoadingDialog proDialog;

    /**
     * Holds only the last page view inflated by processData's loop; every page is also kept in the
     * list handed to the adapter.
     */
    private View pageView;

    /**
     * Always begins with the three-character label "描述：", which the span in processData colours.
     */
    private String desc;

    private BigImgDialog bigImagePopWindow;

    @Override
    protected void initView ()
    {
        setContentView(R.layout.activity_case_detail);
        titleView = (TextView) findViewById(R.id.tvTop);
        viewPager = (ViewPager) findViewById(R.id.img_vp);
        hospital_name= (TextView) findViewById(R.id.hospital_name);
        date_tv= (TextView) findViewById(R.id.date_tv);
        desc_tv= (TextView) findViewById(R.id.desc_tv);
        dot_layout= (LinearLayout) findViewById(R.id.dot_layout);
        layoutline=(LinearLayout) findViewById(R.id.id_layout);
        // Shown by initData before the request and dismissed by both response listeners.
        proDialog=new LoadingDialog(context,getResources().getString(R.string.request_loading));
    }

    @Override
    protected void initData()
    {
        titleView.setText("病历详情");
        titleView.getPaint().setFakeBoldText(true);
        // Appended as-is to the request path in getCaseData.
        String caseId=getIntent().getStringExtra("caseId");
        // With no network the request is skipped, the dialog never shows and the views keep their
        // layout defaults.
        if (NetWorkDetectionUtils.checkNetworkAvailable(context))
        {
            proDialog.show();
            getCaseData(caseId);
        }else {
            ToastUtils.show(context, "网络连接不可用");
        }
        ImageView backimge= (ImageView) findViewById(R.id.back_iv);
        //返回键
        backimge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Routes clicks on this container to onClick below.
        layoutline.setOnClickListener(this);
    }



    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics session matches the activity's
        // visible time.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Requests "/medicalRecords/" followed by the id, for example "/medicalRecords/42" for id
     * "42". The boolean and the two empty strings fill the slots that MyCaseActivity fills with
     * true, a cursor and a page size.
     */
    private void getCaseData(String caseId)
    {
        Response.Listener<Object> successListener = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object o) {
                // Dismissed first so the dialog closes whether or not parsing succeeds.
                proDialog.dismiss();
                String data=null;
                try {
                    // Expects the body to be a JSON object string whose "data" member holds the
                    // record's JSON.
                    JSONObject json=new JSONObject((String) o);
                    data=json.getString("data");
                    Gson gson = new Gson();
                    medical= gson.fromJson(data, MedicalRecords.class);
                    // Runs only after a successful parse. On a JSONException the views keep their
                    // defaults.
                    processData();
                } catch (JSONException e) {
                    e.printStackTrace();
                    proDialog.dismiss();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request only closes the dialog, so the screen stays empty with no
                // message.
                proDialog.dismiss();
            }
        };
        RequestUtils.createRequest_GET(context, Urls.getMopHostUrl(), "/medicalRecords/" + caseId, false, "", "", successListener, errorListener);
    }


    private void processData()
    {
        if(medical != null){
            // The hospital name falls back in order: the top-level hospitalName, then the nested
            // hospital's name, then "无".
            if(!TextUtils.isEmpty(medical.getHospitalName())){
                hospital_name.setText(medical.getHospitalName());
            }else if(medical.getHospital()!=null&&!TextUtils.isEmpty(medical.getHospital().getName())){
                hospital_name.setText(medical.getHospital().getName());
            }else{
                hospital_name.setText("无");
            }

            if(medical.getDate()!=null&&!TextUtils.isEmpty(medical.getDate())) {
                try {
                    // Month and day may be one or two digits. The result is rewritten in the 年/月/日
                    // form. If parsing fails, the date view is left as it was.
                    Date date = new SimpleDateFormat("yyyy-M-d").parse(medical.getDate());
                    String temt = new SimpleDateFormat("yyyy年M月d日").format(date);
                    date_tv.setText(temt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            else {
                date_tv.setText("无");
            }
            if(!TextUtils.isEmpty(medical.getDesc())){
                desc="描述："+medical.getDesc();
            }else{
                desc="描述：无";
            }
            SpannableStringBuilder button_describe_style = new SpannableStringBuilder(desc);
            // Indices 0 to 3 cover exactly the "描述：" label. Both branches above produce it, so the
            // string is always at least three characters long.
            button_describe_style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.index_doctor_desc)),0,3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            desc_tv.setText(button_describe_style);

            // May be null. In that case no pages are inflated and the adapter gets a null URL list
            // with an empty view list.
            ArrayList<String> imgUrls = medical.getImages();
            List<View> list=new ArrayList<>();
            if(imgUrls!=null){
                    // Inflates one page view per URL, so the page count equals the URL count.
                    for(int i=0;i<imgUrls.size();i++){
                        pageView=View.inflate(context,R.layout.case_img_item,null);
                        list.add(pageView);
                }
            }
            HosImageAdapter caseDetailAdapter=new HosImageAdapter(imgUrls,list,context);
            viewPager.setAdapter(caseDetailAdapter);
            // A null list gives size 0, which makes imageViews an empty array rather than null.
            initDot(imgUrls != null ? imgUrls.size() : 0);
            viewPager.setOnPageChangeListener(this);
        }
    }

    /**
     * Builds one dot per image and appends it to dot_layout. Only dot 0 starts with the
     * current-page drawable. The 20x20 params set first are replaced by the 10x10 margin params
     * passed to addView.
     */
    private void initDot(int imgSize){
        imageViews=new ImageView[imgSize];
        for (int i = 0; i < imgSize; i++) {
            ImageView imageView=new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
            imageView.setPadding(20, 0, 20, 0);
            imageViews[i]=imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.feature_point_cur);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.feature_point);
            }
            LinearLayout.LayoutParams margin=new LinearLayout.LayoutParams(10, 10);
            margin.setMargins(7, 10, 7, 10);
            dot_layout.addView(imageViews[i], margin);
        }
    }

    @Override
    public void onClick(View v) {
        // The container's id is matched, but no action is taken for it.
        switch (v.getId()){
            case R.id.id_layout:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Paints the selected dot as current and every other dot plain. With 3 images and position
        // 1, dot 1 becomes current and dots 0 and 2 become plain.
        for(int i = 0;i < imageViews.length;i++)
        {
            imageViews[position] .setBackgroundResource(R.drawable.feature_point_cur);
            if(position != i)
            {
                imageViews[i].setBackgroundResource(R.drawable.feature_point);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
