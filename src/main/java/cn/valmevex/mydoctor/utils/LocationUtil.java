/*
 * Opens the map screen for an address and measures the straight-line distance between two
 * coordinates.
 */
package cn.valmevex.mydoctor.utils;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import cn.valmevex.mydoctor.activity.AddressLocationActivity;

public class LocationUtil
{
  public static void openAddressLocation(Context context, String title, String address, double latitude, double longitude)
  {
    // Title, address and coordinates travel as extras under these keys, with latitude and
    // longitude as doubles.
    Intent intent = new Intent(context, AddressLocationActivity.class);
    intent.putExtra("location_title_key", title);
    intent.putExtra("location_address_key", address);
    intent.putExtra("location_latitude_key", latitude);
    intent.putExtra("location_longitude_key", longitude);
    context.startActivity(intent);
  }
  
  // Distance between the two points in kilometres
  public static double calculateDistance(double startLatitude, double startLongitude, double endLatitude, double endLongitude)
  {
    // distanceBetween puts metres in results[0]; the second slot receives the initial bearing,
    // which is unused here.
    float[] results = new float[2];
    Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, results);
    // For example, 2500 m gives 2.5.
    return results[0] / 1000.0F;
  }
}
