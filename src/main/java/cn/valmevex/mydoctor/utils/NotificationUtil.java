/*
 * Builds app notifications that show the app logo and open a given activity intent when tapped;
 * showNotification posts one, and buildNotification returns one for the caller to post.
 */
package cn.valmevex.mydoctor.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import cn.valmevex.mydoctor.R;

public class NotificationUtil
{
  public static void showNotification(Context context, String title, String content, Intent intent)
  {
    // "notification" is the string value of Context.NOTIFICATION_SERVICE.
    NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(context.getApplicationInfo().icon).setWhen(System.currentTimeMillis()).setAutoCancel(true);
    // With FLAG_UPDATE_CURRENT a newer intent's extras replace those of the pending intent with
    // request code 0.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setContentTitle(title);
    builder.setContentText(content);
    builder.setContentIntent(pendingIntent);
    // Both branches set the logo as both large and small icon, replacing the application icon
    // given to the builder above.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
    {
      builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.yu_guo_logo));
      builder.setSmallIcon(R.drawable.yu_guo_logo);
    }
    else
    {
      builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.yu_guo_logo));
      builder.setSmallIcon(R.drawable.yu_guo_logo);
    }
    // Notification id 0 is fixed, so each call replaces the one posted before instead of adding
    // another.
    notificationManager.notify(0, builder.build());
  }
  
  public static Notification buildNotification(Context context, String title, Intent intent)
  {
    // Auto-cancel is off, so tapping does not dismiss this notification.
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(context.getApplicationInfo().icon).setWhen(System.currentTimeMillis()).setAutoCancel(false);
    // With a null intent no content intent is set; otherwise the pending intent shares request
    // code 0 with the one from showNotification.
    if (intent != null) {
      builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }
    builder.setContentTitle(title);
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
    {
      builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.yu_guo_logo));
      builder.setSmallIcon(R.drawable.yu_guo_logo);
    }
    else
    {
      builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.yu_guo_logo));
      builder.setSmallIcon(R.drawable.yu_guo_logo);
    }
    // Built but not posted; the caller decides where it is shown.
    return builder.build();
  }
}
