// Stand-in for a Baidu location fix (not served): holds the values it was given.
package com.baidu.location;

public class BDLocation {

    /** A fix from the network; what the stand-in reports when a location is set. */
    public static final int TypeNetWorkLocation = 161;
    /** Locating failed; what the stand-in reports when no location is set. */
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String cityCode;

    BDLocation(int locType, double latitude, double longitude, String city, String cityCode) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.cityCode = cityCode;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
