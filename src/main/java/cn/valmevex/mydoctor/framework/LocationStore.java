package cn.valmevex.mydoctor.framework;

import android.content.Context;

/**
 * Read access to the last position LocationHelper stored.
 */
public class LocationStore {

    public static String getLatitude(Context context) {
        return LocationHelper.getLatitude(context);
    }

    public static String getLongitude(Context context) {
        return LocationHelper.getLongitude(context);
    }
}
