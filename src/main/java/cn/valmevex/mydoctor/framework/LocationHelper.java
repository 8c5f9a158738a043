/*
 * Wraps a Baidu LocationClient in one lazily created instance to take a location fix and store its
 * coordinates in the city_location preferences. locate and locateCity each configure and start the
 * client, then install a callback. The listener, registered once, turns each fix into a map of
 * latitude, longitude and a YGCity. The callback saves the coordinates and stops the client.
 * locateCity also passes the city to its caller and sets a push tag from the city code.
 * convertCoordinate is a separate pure function that shifts a coordinate pair.
 */
package cn.valmevex.mydoctor.framework;

import android.content.Context;

import cn.valmevex.mydoctor.model.YGCity;
import cn.valmevex.mydoctor.utils.PushUtils;
import cn.valmevex.mydoctor.utils.SpUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;
import java.util.Map;

/**
 * 位置工具，用来保存上次定位的城市的经纬度.
 */
public class LocationHelper {

  /**
   * Created on first use by locate or locateCity; until then release does nothing.
   */
  private static LocationHelper instance;
  private LocationClient locationClient;
  private LocationCallback locationCallback;
  private boolean listenerRegistered;

  private LocationHelper() {
  }

  /**
   * 初始化百度定位
   */
  public void initLocationClient(Context apnContext) {
    // The client is created once and then reused, but the options are rebuilt and applied on every
    // call: high accuracy without GPS, bd09ll coordinates, a 5000 ms scan interval and address
    // data. Any failure is rethrown as a RuntimeException.
    try {
      if (locationClient == null) {
        locationClient = new LocationClient(apnContext);
      }

      LocationClientOption option = new LocationClientOption();
      option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
      option.setOpenGps(false);
      option.setCoorType("bd09ll");
      option.setProdName(apnContext.getApplicationContext().getPackageName());
      option.setScanSpan(5 * 1000);
      option.setIsNeedAddress(true);  //需要地址
      option.setIsNeedLocationDescribe(true);  //附带地址
      locationClient.setLocOption(option);

      final LocationHelper helper = this;
      // The listener is registered on the client only once, on the first call.
      if (!listenerRegistered) {
      listenerRegistered = true;
      locationClient.registerLocationListener(new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
          if (location != null) {
            if (helper.locationCallback != null) {
              Map<String, Object> map = new HashMap<String, Object>();
              // A value at or below 1e-10 is stored as the integer 0. Latitude 39.9 is later saved
              // as "39.9", while 0.0 or -33.8 is saved as "0".
              map.put("location_latitude_key",
                  location.getLatitude() > 1e-10 ? location.getLatitude() : 0);
              map.put("location_longitude_key",
                  location.getLongitude() > 1e-10 ? location.getLongitude() : 0);
              YGCity city = new YGCity();
              city.cityCode = location.getCityCode();
              city.name = location.getCity();
              map.put("locate_city_key", city);
              helper.locationCallback.onLocated(map);
            } else {
              // A non-null fix that arrives with no callback set throws from inside the listener.
              throw new RuntimeException("请设置位置监听！");
            }
          }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }
      });
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException("请先注册位置客户端！");
    }
  }

  /**
   * 开始定位
   */
  public void startLocation() {
    try {
      // If initLocationClient never created the client, this fails and is rethrown as a
      // RuntimeException.
      locationClient.start();
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException("请先注册位置客户端！");
    }
  }

  /**
   * 停止定位
   */
  public void stopLocation() {
    try {
      locationClient.stop();
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException("请先注册位置客户端！");
    }
  }

  public void setLocationCallback(LocationCallback locationCallback) {
    this.locationCallback = locationCallback;
  }

  public static void locate(final Context context) {
    if (instance == null) {
      instance = new LocationHelper();
    }
    // Only the application context reaches the location client and the callback.
    final Context appContext = context.getApplicationContext();
    instance.initLocationClient(appContext);

    instance.startLocation();
    // The callback is set after start and replaces any earlier one. On a fix it saves both
    // coordinates as strings, then stops the client.
    instance.setLocationCallback(new LocationCallback() {
      @Override
      public void onLocated(Map<String, Object> location) {
        // 存储当前城市坐标
        LocationHelper.setLatitude(appContext, location.get("location_latitude_key") + "");
        LocationHelper.setLongitude(appContext, location.get("location_longitude_key") + "");

        instance.stopLocation();
      }
    });
  }

  /**
   * Same as locate: one fix whose coordinates are stored.
   */
  public static void init(Context context) {
    locate(context);
  }

  /**
   * Stops locating. Does nothing before the first locate.
   */
  public static void release() {
    if (instance != null && instance.locationClient != null) {
      instance.locationClient.stop();
    }
  }

  /**
   * Unlike locate, this passes the caller's context to the preference setters and the push call.
   * The callback gets the YGCity before the push tag is set, and a failure while setting the tag
   * is only printed.
   */
  public static void locateCity(final Context context, final CityLocateCallback callback) {
    if (instance == null) {
      instance = new LocationHelper();
    }
    instance.initLocationClient(context.getApplicationContext());

    instance.startLocation();
    instance.setLocationCallback(new LocationCallback() {
      @Override
      public void onLocated(Map<String, Object> location) {
        LocationHelper.setLatitude(context, location.get("location_latitude_key") + "");
        LocationHelper.setLongitude(context, location.get("location_longitude_key") + "");

        YGCity city = (YGCity) location.get("locate_city_key");

        instance.stopLocation();

        if (callback != null) {
          callback.onCityLocated(city);
        }
        if (city != null) {
          try {
            PushUtils.setTags(context, String.valueOf(city.cityCode));
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });
  }

  // 存储当前城市坐标
  public static void setLatitude(Context context, String value) {
    // Both coordinates are stored as strings in the city_location store; the getters return an
    // empty string when nothing has been saved.
    SpUtils.putString(context, "city_location", "location_latitude_key", value);
  }

  public static String getLatitude(Context context) {
    return SpUtils.getString2(context, "city_location", "location_latitude_key", "");
  }

  public static void setLongitude(Context context, String value) {
    SpUtils.putString(context, "city_location", "location_longitude_key", value);
  }

  public static String getLongitude(Context context) {
    return SpUtils.getString2(context, "city_location", "location_longitude_key", "");
  }

  public interface LocationCallback {
    public void onLocated(Map<String, Object> location);
  }

  public interface CityLocateCallback {
    public void onCityLocated(YGCity city);
  }

  /**
   * 将指定经纬度进行偏移
   *
   * @param lat 原始纬度
   * @param lon 原始经度
   * @return 偏移后的坐标
   */
  public static LatLng convertCoordinate(double lat, double lon) {
    // Subtracts 0.0065 from longitude and 0.006 from latitude, then adjusts the radius and the
    // angle by small sine and cosine terms of x_pi before converting back. With lat 0.006 and lon
    // 0.0065, x = y = 0, so z = 0 and the result is (0, 0).
    double x_pi = 3.14159265358979324 * 3000.0 / 180.0;
    double x = lon - 0.0065;
    double y = lat - 0.006;
    double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
    double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
    double longitude = z * Math.cos(theta);
    double latitude = z * Math.sin(theta);
    return new LatLng(latitude, longitude);
  }

}
