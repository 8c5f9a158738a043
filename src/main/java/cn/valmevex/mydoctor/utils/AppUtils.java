package cn.valmevex.mydoctor.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.valmevex.mydoctor.utils.tools.AppVersionUtil;

import com.chinaway.framework.swordfish.util.ChannelUtil;

/**
 * 应用自身的版本与渠道信息
 */
public class AppUtils {

    /**
     * Manifest versionName, or "" when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        return AppVersionUtil.getVersionName(context);
    }

    /**
     * Manifest versionCode, or 0 when the package lookup fails.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Distribution channel the app was built for, or "" when the manifest names none.
     */
    public static String getAppChannel(Context context) {
        return ChannelUtil.getChannel(context);
    }
}
