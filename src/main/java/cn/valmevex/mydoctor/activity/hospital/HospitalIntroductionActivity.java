/*
 * Shows a partner hospital's introduction, made of feature text, description, address and business
 * hours, taken from a YGHospital passed as the "extra_hospital" parcelable. A section with an
 * empty value is hidden together with its title or divider. Tapping the address row records
 * analytics events and opens map navigation; on Android 6 and later this first asks for fine
 * location permission and continues in onRequestPermissionsResult under request code 4102.
 */
package cn.valmevex.mydoctor.activity.hospital;

import android.Manifest;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.model.YGHospital;
import cn.valmevex.mydoctor.utils.LocationUtil;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.valmevex.yuguolibrary.text.PermissionUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * 用途:跳转到界面简介页面展示
 */
public class HospitalIntroductionActivity extends BaseHospitalDetailActivity implements View.OnClickListener {

    private TextView featureView;
    private TextView descView;
    private TextView addressView;
    private TextView hoursView;
    private TextView featureTitleView;
    private TextView descTitleView;
    private LinearLayout addressLayout;
    private View lineView;
    /**
     * Only fine location is needed; the same array is checked and requested in openMapNavigation.
     */
    private static final String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION };

    @Override
    protected int getLayoutId() {
        return R.layout.a_hospital_introduction;
    }

    @Override
    protected void initViews() {
        // The base setup runs first, and only then is the title set for this page.
        super.initViews();
        navigationBar.setTitle(getString(R.string.hospital_introduction_desc));
    }

    @Override
    protected void initData() {
        featureTitleView = (TextView) findViewById(R.id.tv_feature_title);
        featureView = (TextView) findViewById(R.id.tv_feature);
        descTitleView = (TextView) findViewById(R.id.tv__desc_title);
        descView = (TextView) findViewById(R.id.tv_desc);
        addressView = (TextView) findViewById(R.id.tv_hospital_address);
        hoursView = (TextView) findViewById(R.id.tv_hours);
        addressLayout = (LinearLayout) findViewById(R.id.ll_hospital_address);
        lineView = findViewById(R.id.ll_hospital_line);

        addressLayout.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // The hospital is stored in the inherited field so that onClick and the permission
        // callback can read its name, address and coordinates; a missing extra leaves every view
        // in its layout state.
        hospital = (YGHospital) getIntent().getParcelableExtra("extra_hospital");
        if (hospital != null) {
            loadFavoriteState();

            if (!StringUtils2.isNullOrEmpty(hospital.featureDesc)) {
                featureView.setText(hospital.featureDesc);
            }else{
                featureTitleView.setVisibility(View.GONE);
                featureView.setVisibility(View.GONE);
            }

            if (!StringUtils2.isNullOrEmpty(hospital.desc)) {
                descView.setText(hospital.desc);
            }else{
                descTitleView.setVisibility(View.GONE);
                descView.setVisibility(View.GONE);
            }

            if (!StringUtils2.isNullOrEmpty(hospital.address)) {
                addressView.setText(hospital.address);
            }else{
                // An empty address hides the row, its text and the divider, so there is nothing to
                // tap to open navigation.
                addressView.setVisibility(View.GONE);
                addressLayout.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            }

            if (!StringUtils2.isNullOrEmpty(hospital.businessHours)) {
                // The hours resource is a format pattern filled with businessHours.
                hoursView.setText(String.format(getString(R.string.hospital_introduction_hours), hospital.businessHours));
            }else{
                hoursView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Every click goes to the base implementation first; only the address row is handled here.
        super.onClick(view);

        switch (view.getId()) {

            case R.id.ll_hospital_address:
                // eventParams is a shared map, so it is cleared to keep keys from earlier events
                // out of this one.
                eventParams.clear();
                eventParams.put("location_Hospital", "location_Hospital");
                MobclickAgent.onEvent(this.context, "Hospital_Detail", eventParams);
                StatService.onEvent(context,"Hospital_Detail","点击位置信息");
                openMapNavigation();
                break;

            default:
                break;
        }
    }
    public void openMapNavigation(){
        // Below Android 6 location permission is granted at install, so only newer versions need
        // the runtime check; 4102 must match the case in onRequestPermissionsResult.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtil.hasAllPermissions(this,locationPermissions)){
            this.requestPermissions(locationPermissions, 4102);
        }else {
            // Permission is already held, so locating and opening the map happen at once.
            LocationHelper.locate(this);

            if (hospital != null) {
                LocationUtil.openAddressLocation(context, hospital.shortName, hospital.address, hospital.latitude, hospital.longitude);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        boolean permissionFlag = PermissionUtil.allGranted(grantResults);
        switch (requestCode){
            case 4102:
                if (permissionFlag) {
                    //初始化百度地图SDk
                    SDKInitializer.initialize(ValmevexApplication.instance);
                    LocationHelper.locate(this);

                    if (hospital != null) {
                        LocationUtil.openAddressLocation(this, hospital.shortName, hospital.address, hospital.latitude, hospital.longitude);
                    }
                }else{
                    // A denial shows an explanation dialog for the requested permissions instead
                    // of opening the map.
                    showPermissionDialog(permissions,getString(R.string.permission_request_access_fine_location_info),true);
                }
                break;

            default:
                // Any other request code is left to the base handler.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
