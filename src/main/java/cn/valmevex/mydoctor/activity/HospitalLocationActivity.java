/*
 * Shows one hospital's position on a Baidu map. onCreate sets the navigation bar, binds the
 * MapView and its BaiduMap, then reads latitude and longitude extras from the launching Intent,
 * centres the map on them at zoom 14 and adds a marker. Missing or non-positive coordinates, or an
 * exception while drawing, show an error toast instead. The lifecycle overrides forward resume,
 * pause and destroy to the MapView and report page start and end to Umeng and Baidu statistics.
 */
package cn.valmevex.mydoctor.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.BaseActivity;
import com.valmevex.yuguolibrary.text.ToastUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;

/**
 * 医院位置地图
 * 
 */
public class HospitalLocationActivity extends BaseActivity {
	/**
	 * Null until initMapView runs in onCreate; onResume, onPause and onDestroy dereference it, so
	 * that call must stay in onCreate.
	 */
	private MapView mapView = null;
	private BaiduMap baiduMap;
	// 医院位置
	private LatLng location;

	/**
	 * Filled from the Intent extras in showHospitalMarker; an extra that is absent reads as 0.
	 */
	public double latitude;
	public double longitude;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_hospital_location;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitle();
		initMapView();
		showHospitalMarker();
	}
	private void initTitle() {
		navigationBar.showLeftArrow();

		navigationBar.setTitle(context.getResources().getString(
				R.string.txt_hospital_title));
	}

	private void initMapView() {
		mapView = (MapView) findViewById(R.id.map_hospital);
		baiduMap = mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
	}
	private void showHospitalMarker() {
		final String errorText = context.getResources().getString(
				R.string.error_map_location);

		Intent intent = getIntent();
		if (intent != null) {
			latitude = intent.getDoubleExtra("latitude", 0);
			longitude = intent.getDoubleExtra("longitude", 0);
			// Both values must be strictly positive, so an absent extra (0) leaves location null
			// and leads to the error toast. For example, 39.9 and 116.4 pass, while a latitude of
			// -33.8 does not.
			if (latitude > 0 && longitude > 0) {
				location = new LatLng(latitude, longitude);
			}
		}
		if (location != null) {
			try {
				MapStatusUpdate mapStatusUpdate;
				// Builds a status centred on the hospital at zoom level 14 and applies it before
				// the marker is added.
				mapStatusUpdate = MapStatusUpdateFactory
						.newMapStatus(new MapStatus.Builder().target(location)
								.zoom(14).build());
				baiduMap.setMapStatus(mapStatusUpdate);
				BitmapDescriptor bitmap = BitmapDescriptorFactory
						.fromResource(R.drawable.icon_maker2);
				MarkerOptions markerOptions = new MarkerOptions()
						.position(location).icon(bitmap);
				baiduMap.addOverlay(markerOptions);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showText(context, errorText);
			}
		} else {
			ToastUtils.showText(context, errorText);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("HospitalLocationActivity");
		StatService.onPageStart(this, context.getResources().getString(R.string.txt_hospital_title));
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("HospitalLocationActivity");
		StatService.onPageEnd(this, context.getResources().getString(R.string.txt_hospital_title));
	}

	@Override
	protected void onDestroy() {
		// The MapView is destroyed before the base class tears down the activity.
		mapView.onDestroy();
		super.onDestroy();
	}
}
