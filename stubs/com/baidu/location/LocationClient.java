// Stand-in for the Baidu location client (not served): reports the location set in "stub_location" prefs.
package com.baidu.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys in the "stub_location" preferences: latitude, longitude (numbers or numeric strings), city
 * and optional city_code. Without latitude and longitude a failed fix is reported.
 */
public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = readLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /** Starts and posts one fix to the listeners on the main looper. */
    public void start() {
        started = true;
        handler.post(deliver);
    }

    public void requestLocation() {
        if (started) {
            handler.post(deliver);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    private BDLocation readLocation() {
        SharedPreferences prefs = context.getSharedPreferences("stub_location", Context.MODE_PRIVATE);
        Double latitude = number(prefs.getAll().get("latitude"));
        Double longitude = number(prefs.getAll().get("longitude"));
        if (latitude == null || longitude == null) {
            // The SDK's "no value" coordinates with a failure type.
            return new BDLocation(BDLocation.TypeServerError, Double.MIN_VALUE, Double.MIN_VALUE, null, null);
        }
        Object city = prefs.getAll().get("city");
        Object cityCode = prefs.getAll().get("city_code");
        return new BDLocation(BDLocation.TypeNetWorkLocation, latitude, longitude,
                city == null ? null : String.valueOf(city),
                cityCode == null ? null : String.valueOf(cityCode));
    }

    private static Double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof String) {
            try {
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
