/*
 * Supplies a device identifier cached in shared preferences and reports whether the app's process
 * is running. getDeviceId reads the stored value first and asks TelephonyManager only when that
 * value is null or empty. fetchDeviceId saves whatever the telephony service returns under the
 * same preference file and key that getStoredDeviceId reads.
 */
package cn.valmevex.mydoctor.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.List;

import cn.valmevex.mydoctor.application.ValmevexApplication;

import com.valmevex.yuguolibrary.text.StringUtils2;

public class DeviceUtils {

    /**
     * Resolved once at class load from the application instance, which must exist by then.
     */
    public static final TelephonyManager telephonyManager = (TelephonyManager) ValmevexApplication.getInstance()
            .getSystemService(Context.TELEPHONY_SERVICE);

    public static String getDeviceId() {
        String id = getStoredDeviceId();
        return StringUtils2.isNullOrEmpty(id) ? fetchDeviceId() : id;
    }

    public static void saveDeviceId(String id) {
        SpUtils.putString(ValmevexApplication.getInstance(), "yg_config", "device_id_key", id);
    }

    public static String getStoredDeviceId() {
        return SpUtils.getString2(ValmevexApplication.getInstance(), "yg_config", "device_id_key", "");
    }

    public static String fetchDeviceId() {
        String id = telephonyManager.getDeviceId();
        // The value is saved as returned, without checking it, before it is handed back.
        saveDeviceId(id);
        return id;
    }

    /**
     * 判断app进程是否在运行，并记录其处于前台还是后台
     */
    public static boolean isAppRunning(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
        // Returns true as soon as a process whose name equals the package name is found, in the
        // foreground or not; the importance check only chooses which message is logged.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : appList) {
            if (runningAppProcessInfo.processName.equals(context.getPackageName())) {
                if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND != runningAppProcessInfo.importance) {
                    LogUtils.info(context.getPackageName(), "处于后台" + runningAppProcessInfo.processName);
                    return true;
                } else {
                    LogUtils.info(context.getPackageName(), "处于前台" + runningAppProcessInfo.processName);
                    return true;
                }
            }
        }
        return false;
    }
}
