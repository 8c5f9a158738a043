/*
 * Centers a Baidu map on the coordinates of the Hospital passed in the intent and places a marker
 * there. initView initializes the SDK and binds the MapView and BaiduMap. initData reads the
 * hospital and moves the map. The lifecycle overrides forward pause, resume and destroy to the
 * MapView, so they rely on initView having set mMapView.
 */
package cn.valmevex.mydoctor.orders.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.base.BaseActivity;
import cn.valmevex.mydoctor.base.utils.ToastUtils;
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

/**
 * 在百度地图上显示医院位置。
 */
public class HosLocaActivity extends BaseActivity {
	private TextView title_top;
	private ImageView back_iv;// 返回
	private Hospital hospital;
	// 布局文件中的百度MapView
	private MapView mMapView = null;
	// BaiduMap成员变量
	BaiduMap mBaiduMap = null;

	/**
	 * 初始化控件
	 */
	@Override
	protected void initView() {
		// 注意：请在setContentView前初始化SDK，否则会报错
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_hospital_loca);
		title_top = (TextView) findViewById(R.id.id_include).findViewById(
				R.id.tvTop);
		// 获取百度Mapview，MapView管理地图的生命周期
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		back_iv = (ImageView) findViewById(R.id.back_iv);
		back_iv.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initData() {
		title_top.setText("医院地址");
		title_top.getPaint().setFakeBoldText(true);
		// The launcher must pass a Hospital parcelable under "hospital". Its coordinates are
		// strings, and once both are non-empty they must parse as doubles, or Double.valueOf
		// throws NumberFormatException.
		hospital =  getIntent().getParcelableExtra("hospital");
		String latitude = hospital.getLatitude();// 纬度
		String longitude = hospital.getLongitude();// 经度
		if (!TextUtils.isEmpty(latitude) & !TextUtils.isEmpty(longitude)) {
			// 地图位置
			LatLng point = new LatLng(Double.valueOf(latitude),
					Double.valueOf(longitude));
			// Target and zoom 14 go into one MapStatus. For latitude "30.5" and longitude "114.3"
			// the map moves straight to LatLng(30.5, 114.3) at zoom 14 before the marker is added.
			MapStatus mMapStatus = new MapStatus.Builder().target(point)
					.zoom(14).build();
			// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			// 改变地图状态
			mBaiduMap.setMapStatus(mMapStatusUpdate);
			// 构建Marker图标
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_marka);
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions option = new MarkerOptions().position(point).icon(
					bitmap);
			// 在地图上添加Marker，并显示
			mBaiduMap.addOverlay(option);
		} else {
			// If either coordinate is empty, the map update is skipped and the map keeps its
			// default view with no marker.
			ToastUtils.show(context, "没有获取到医院经纬度~");
		}
	}

	/**
	 * 控件的点击事件
	 */
	@Override
	public void onClick(View v) {
		// Only the back button registers this listener, so any other id reaches the empty default.
		switch (v.getId()) {
		case R.id.back_iv:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// MapView的生命周期与Activity同步，当activity销毁时需调用MapView.onDestroy()
		mMapView.onDestroy();
		super.onDestroy();
	}

}
