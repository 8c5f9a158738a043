/*
 * Describes two map apps as YGMap objects. Each getter fills the display name from string
 * resources and the package name. Only if ActivityHelper.isAppInstalled finds the package does it
 * add a key, a navigation URI template and exist = true; otherwise it sets just exist = false and
 * leaves key and template unset.
 */
package cn.valmevex.mydoctor.utils;

import android.content.Context;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.model.YGMap;

public class MapAppUtils {

	private static final String BAIDU_MAP_APP_PACKAGE_NAME = "com.baidu.BaiduMap";
	private static final String GAODE_MAP_APP_PACKAGE_NAME = "com.autonavi.minimap";

	public static YGMap getBaiduMapInfo(Context context) {
		YGMap ygMap = new YGMap();
		ygMap.name = context.getResources().getString(R.string.map_name_baid_du);
		ygMap.packageName = BAIDU_MAP_APP_PACKAGE_NAME;
		if (isBaiduMapInstalled(context)) {
			ygMap.key = 10001;
			// Template for String.format with two %s, destination latitude then longitude; the
			// place name is the literal title.
			ygMap.navigationIntent = "intent://map/direction"
					+ "?destination=latlng:%s,%s|name:title&mode=transit"
					+ "&src=acme|com.acme.clinic#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
			ygMap.exist = true;
		} else {
			ygMap.exist = false;
		}

		return ygMap;
	}

	public static YGMap getGaodeMapInfo(Context context) {
		YGMap ygMap = new YGMap();
		ygMap.name = context.getResources().getString(R.string.map_name_gao_de);
		ygMap.packageName = GAODE_MAP_APP_PACKAGE_NAME;
		if (isGaodeMapInstalled(context)) {
			ygMap.key = 10002;
			// Three %s fill dlat, dlon and dname, in that order.
			ygMap.navigationIntent = "androidamap://route?sourceApplication=com.acme.clinic"
					+ "&dlat=%s&dlon=%s&dname=%s&dev=0&m=0&t=1";

			ygMap.exist = true;
		} else {
			ygMap.exist = false;
		}

		return ygMap;
	}

	public static boolean isBaiduMapInstalled(Context context) {
		return ActivityHelper.isAppInstalled(context, BAIDU_MAP_APP_PACKAGE_NAME);
	}

	public static boolean isGaodeMapInstalled(Context context) {
		return ActivityHelper.isAppInstalled(context, GAODE_MAP_APP_PACKAGE_NAME);
	}

}
