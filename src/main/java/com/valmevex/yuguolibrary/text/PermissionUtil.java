/*
 * Runtime-permission helpers for an Activity. They check whether permissions are granted, list the
 * denied ones, decide whether a rationale should be shown, evaluate request results and open the
 * app's system settings page. Every grant check compares against PackageManager.PERMISSION_GRANTED
 * for the calling process id and user id.
 */
package com.valmevex.yuguolibrary.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    /***
     * 检查权限
     * @param context
     * @param permission
     * @return
     */
    public static boolean hasPermission(Context context, String permission) {
        // The check uses this process's pid and uid, so the answer reflects what the running app
        // holds.
        int permissionCode = context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
        return permissionCode == PackageManager.PERMISSION_GRANTED ? true : false;
    }

    /***
     * 检查没有权限的值
     * @param context
     * @param permissions
     * @return
     */
    public static String[] getDeniedPermissions(Activity context, String[] permissions) {
        List<String> deniedList = new ArrayList<String>();
        for (String permission : permissions) {
            int permissionCode = context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
            if (permissionCode != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }
        // Denied permissions keep their input order. An input where everything is granted yields
        // an empty array, not null.
        return deniedList.toArray(new String[deniedList.size()]);
    }

    /***
     * 检察所有权限是否均已获取
     * @param activity
     * @param permissions
     * @return
     */
    public static boolean hasAllPermissions(Activity activity, String[] permissions) {
        if (activity == null) {
            throw new IllegalArgumentException("illegal argument...");
        }
        // An empty array counts as not all granted and returns false. Otherwise any single denial
        // makes the result false, e.g. {granted, denied} gives false.
        boolean hasAllPermission = permissions.length > 0 ? true : false;

        for (String permission : permissions) {
            int permissionCode = activity.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
            hasAllPermission &= permissionCode == PackageManager.PERMISSION_GRANTED;
        }
        return hasAllPermission;
    }

    /***
     * 开启应用管理界面，并关闭当前Activity
     *
     * @param activity
     */
    public static void openAppSettings(Activity activity) {
        // Opens this package's details page in system settings in a new task;
        // openAppSettingsKeepActivity builds the same intent.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + activity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // The current Activity is finished after settings start; use openAppSettingsKeepActivity
        // to keep it.
        activity.finish();
    }

    /**
     * 开启应用管理界面(不关闭Activity)
     *
     * @param activity
     */
    public static void openAppSettingsKeepActivity(Activity activity) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + activity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * 不获取，再次询问时，需要提示用户
     *
     * @param activity
     * @param permissions
     * @return
     */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        List<String> showPromptUserList = new ArrayList<>();
        // Rationale checks exist only from API 23. On older versions the list stays empty and the
        // result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    showPromptUserList.add(permission);
                }
            }
        }
        return !showPromptUserList.isEmpty();
    }

    /***
     * 判断所有权限是否都获取成功
     *
     * @param ary
     * @return
     */
    public static boolean allGranted(int[] ary) {
        // Takes the grant results of a permission request. An empty array returns false, and any
        // entry other than PERMISSION_GRANTED makes the result false.
        boolean allGranted = ary.length > 0 ? true : false;
        for (int permission : ary) {
            allGranted &= permission == PackageManager.PERMISSION_GRANTED ? true : false;
        }
        return allGranted;
    }
}
