/*
 * Formats a distance to one decimal place and appends "km" without converting units, e.g. 3.14159
 * gives "3.1km".
 */
package com.valmevex.yuguolibrary.text;

import java.text.DecimalFormat;

public class DistanceFormatter {
    public static String formatDistance(double distance) {
        DecimalFormat format = new DecimalFormat("0.0");
        return format.format(distance) + "km";
    }
}
