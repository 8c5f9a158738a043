/*
 * Routes a link tapped in an H5 page to a native screen. The URI host picks the screen, and the
 * "id" query parameter goes to it as the "id" extra, along with isWebViewKey set to true. After
 * any such jump the activity finishes and sets jumpedToDetail. A URI with no id, no host or an
 * unknown host opens MainActivity instead. onBackPressed reads the flag to route back through
 * MainActivity.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.net.Uri;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.commodity.CommodityDetailActivity;
import cn.valmevex.mydoctor.activity.doctor.DoctorDetailActivity;
import cn.valmevex.mydoctor.activity.hospital.HospitalDetailActivity;
import cn.valmevex.mydoctor.activity.web.WelfareShopActivity;
import cn.valmevex.mydoctor.activity.weclass.WeClassActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.BaseActivity;

import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * 处理h5页面URI Activity
 */
public class ProcessHtmlUriActivity extends BaseActivity {

    /** 已经跳转到详情页 */
    private boolean jumpedToDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.a_process_html_uri;
    }

    @Override
    protected void initViews() {
        // Routing happens during view setup, so the layout of this screen is shown only briefly,
        // or stays on screen when no URI is present.
        handleUri();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    /** 处理URI */
    protected void handleUri() {
        Intent intent = getIntent();
        // A missing intent or data URI does nothing: no navigation and no finish.
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                // For example, a URI with host "doctor" and query "id=42" gives type "doctor" and
                // id "42", so DoctorDetailActivity opens with id "42".
                String id = uri.getQueryParameter("id");
                String type = uri.getHost();
                // Every branch repeats the same two non-empty checks, so an empty id sends any
                // host to the final else.
                if (!StringUtils2.isNullOrEmpty(id) && !StringUtils2.isNullOrEmpty(type) && "doctor".equals(type)) {  // 打开医生详情页
                    // Only the doctor and hospital branches call addActiveId, passing 13 and 14.
                    ValmevexApplication.getInstance().addActiveId(13);
                    Intent doctorIntent = new Intent(ProcessHtmlUriActivity.this, DoctorDetailActivity.class);
                    doctorIntent.putExtra("id", id);
                    doctorIntent.putExtra("isWebViewKey", true);
                    startActivity(doctorIntent);

                    // Set before finish() so onBackPressed sees the jump if it runs before this
                    // activity is gone.
                    jumpedToDetail = true;

                    finish();
                } else if (!StringUtils2.isNullOrEmpty(id) && !StringUtils2.isNullOrEmpty(type) && "hospital".equals(type)) {  // 打开医院详情页
                    ValmevexApplication.getInstance().addActiveId(14);
                    Intent hospitalIntent = new Intent(ProcessHtmlUriActivity.this, HospitalDetailActivity.class);
                    hospitalIntent.putExtra("id", id);
                    hospitalIntent.putExtra("isWebViewKey", true);
                    startActivity(hospitalIntent);

                    jumpedToDetail = true;

                    finish();
                } else if (!StringUtils2.isNullOrEmpty(id) && !StringUtils2.isNullOrEmpty(type) && "insurancePlan".equals(type)) {  // 打开保险详情页
                    Intent insurePlanIntent = new Intent(ProcessHtmlUriActivity.this, InsureDetailActivity.class);
                    insurePlanIntent.putExtra("id", id);
                    insurePlanIntent.putExtra("isWebViewKey", true);
                    startActivity(insurePlanIntent);

                    jumpedToDetail = true;

                    finish();
                } else if (!StringUtils2.isNullOrEmpty(id) && !StringUtils2.isNullOrEmpty(type) && "wkt".equals(type)) {  // 打开微课堂详情页
                    Intent weclassIntent = new Intent(ProcessHtmlUriActivity.this, WeClassActivity.class);
                    weclassIntent.putExtra("id", id);
                    weclassIntent.putExtra("isWebViewKey", true);
                    startActivity(weclassIntent);

                    jumpedToDetail = true;

                    finish();
                } else if (!StringUtils2.isNullOrEmpty(id) && !StringUtils2.isNullOrEmpty(type) && "commodity".equals(type)) { // 打开商品详情页
                    Intent commodityIntent = new Intent(ProcessHtmlUriActivity.this, CommodityDetailActivity.class);
                    commodityIntent.putExtra("id", id);
                    commodityIntent.putExtra("isWebViewKey", true);
                    startActivity(commodityIntent);

                    jumpedToDetail = true;

                    finish();
                } else if (!StringUtils2.isNullOrEmpty(id) && !StringUtils2.isNullOrEmpty(type) && "shop".equals(type)) { // 打开福利商城详情页
                    Intent welfareShopIntent = new Intent(ProcessHtmlUriActivity.this, WelfareShopActivity.class);
                    welfareShopIntent.putExtra("id", id);
                    welfareShopIntent.putExtra("isWebViewKey", true);
                    startActivity(welfareShopIntent);

                    jumpedToDetail = true;

                    finish();
                } else {
                    // Unlike the detail branches, this fallback does not call finish().
                    navigateTo(MainActivity.class);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After a jump, back first opens MainActivity and clears the flag, then the default back
        // handling runs.
        if (jumpedToDetail) {
            navigateTo(MainActivity.class);

            jumpedToDetail = false;
        }
        super.onBackPressed();
    }
}
