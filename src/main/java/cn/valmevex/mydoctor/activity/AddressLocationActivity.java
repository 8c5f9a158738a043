/*
 * Shows one place on a Baidu map using the title, address and coordinates passed as intent extras.
 * A marker view is inflated, drawn as both the marker icon and an info window, and the map is
 * centred on the point at zoom 14. Tapping the info window opens a list dialog of map apps. The
 * chosen app either launches a navigation intent built from its URI template or, if the app is not
 * installed, the app market opens at its package. Missing or non-positive coordinates give a
 * warning toast instead of a marker.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.adapter.MapListAdapter;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.LocationHelper;
import cn.valmevex.mydoctor.model.YGMap;
import cn.valmevex.mydoctor.utils.ActivityHelper;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

/**
 * 地址定位
 *
 */

public class AddressLocationActivity extends BaseActivity {

    private String locationTitle;
    private String address;
    /**
     * Both coordinates default to 0 when the extra is absent, and latLng is built only when both
     * are positive.
     */
    private double latitude;
    private double longitude;

    private BaiduMap baiduMap;
    private LatLng latLng;

    @Override
    protected int getLayoutId() {
        return R.layout.a_hospital_location;
    }

    @Override
    protected void initViews() {
        navigationBar.showLeftArrow();
        navigationBar.setTitle(context.getResources().getString(R.string.nav_title_hospital_location));
    }

    @Override
    protected void initData() {
        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        baiduMap = mapFragment.getBaiduMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    }

    @Override
    protected void initListeners() {
        Intent intent = getIntent();
        if (intent != null) {
            locationTitle = intent.getStringExtra("location_title_key");
            address = intent.getStringExtra("location_address_key");
            latitude = intent.getDoubleExtra("location_latitude_key", 0);
            longitude = intent.getDoubleExtra("location_longitude_key", 0);
            // For example, 29.5 and 106.5 produce a LatLng, while a latitude of 0 or below leaves
            // latLng null and leads to the warning toast.
            if (latitude > 0 && longitude > 0) {
                latLng = new LatLng(latitude, longitude);
            }
            baiduMap.setMyLocationEnabled(true);
            showLocationOnMap();
        }
    }

    private void showLocationOnMap() {
        String invalid = context.getResources().getString(R.string.hospital_location_map_latitude_longitude);
        if (latLng != null) {
            try {
                MapStatus mMapStatus = new MapStatus.Builder().target(latLng).zoom(14).build();
                MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                baiduMap.setMapStatus(mMapStatusUpdate);
                // One bitmap, taken from the inflated title and address view, serves as both the
                // marker icon and the info window content. The window sits at y offset 0.
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(createMarkerView());
                MarkerOptions markerOptions = (new MarkerOptions().position(latLng)).icon(bitmap);
                baiduMap.addOverlay(markerOptions);

                final AddressLocationActivity activity = this;
                InfoWindow mInfoWindow = new InfoWindow(bitmap, latLng, 0, new InfoWindow.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick() {
                        openMapChooser(activity);
                    }
                });
                baiduMap.showInfoWindow(mInfoWindow);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showWarningToast(context, invalid);
            }
        } else {
            ToastUtils.showWarningToast(context, invalid);
        }
    }

    /**
     * When the title or address is null or empty, its TextView keeps whatever the layout defines.
     */
    private View createMarkerView() {
        View view = View.inflate(context, R.layout.map_location_navigation, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
        if (!StringUtils2.isNullOrEmpty(locationTitle)) {
            tvTitle.setText(locationTitle);
        }
        if (!StringUtils2.isNullOrEmpty(address)) {
            tvAddress.setText(address);
        }
        return view;
    }

    /**
     * A static bridge that lets the info window listener reach the activity. It posts the chooser
     * to the UI thread.
     */
    static void openMapChooser(final AddressLocationActivity activity) {
        activity.postMapChooser();
    }

    private void postMapChooser() {
        final AddressLocationActivity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showMapChooser();
            }
        });
    }

    private void showMapChooser() {
        final MapListAdapter adapter = new MapListAdapter(context, R.layout.item_select_string, R.id.tv_text);
        getString(R.string.map_title);
        DialogHelper.showListDialog(context, "\u9009\u62e9\u5730\u56fe", adapter,
                new DialogHelper.ActionListener() {
                    @Override
                    public void onAction(int position) {
                        // The tapped row is resolved to its YGMap here, and the navigation itself
                        // then runs on the UI thread.
                        final YGMap map = adapter.getMap(position);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleMapSelection(AddressLocationActivity.this, map);
                            }
                        });
                    }
                });
    }

    static void handleMapSelection(AddressLocationActivity activity, YGMap map) {
        activity.navigateToMap(map);
    }

    /**
     * A null map is ignored. Key 10001 fills the app's template with the raw latitude, longitude
     * and title. Key 10002 converts the coordinates through LocationHelper, fills in the address,
     * and sets the VIEW action and DEFAULT category. Any other key does nothing. A failure to
     * format, parse or start the intent shows a toast naming the map.
     */
    private void navigateToMap(YGMap map) {
        if (map != null) {
            LatLng point;
            if (map.exist) {
                try {
                    switch (map.key) {
                        case 10001:
                            startActivity(
                                    Intent.getIntent(String.format(map.navigationIntent, latitude, longitude, locationTitle)));
                            break;
                        case 10002:
                            point = LocationHelper.convertCoordinate(latitude, longitude);
                            Intent intent = Intent.getIntent(String.format(map.navigationIntent, point.latitude, point.longitude, address));
                            intent.setAction("android.intent.action.VIEW");
                            intent.addCategory("android.intent.category.DEFAULT");
                            startActivity(intent);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showText(context, String.format(getString(R.string.map_name_start_error), map.name));
                }
            } else {
                // When the app is not installed, the market listing for its package name is opened
                // instead.
                ActivityHelper.openAppMarket(context, map.packageName);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
