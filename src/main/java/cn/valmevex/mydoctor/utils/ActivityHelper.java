package cn.valmevex.mydoctor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import cn.valmevex.mydoctor.application.ValmevexApplication;

import com.valmevex.yuguolibrary.text.AppMarketHelper;

import java.io.File;

/**
 * 页面相关的小工具：当前页面、权限、下载目录、打开文件、打开应用市场
 */
public class ActivityHelper {

    /**
     * 当前显示的页面；没有时返回 null
     */
    public static Activity getCurrentActivity() {
        ValmevexApplication application = ValmevexApplication.getInstance();
        return application != null ? application.getTopActivity() : null;
    }

    /**
     * 是否已有写外部存储的权限；API 23 以下安装时即已授予
     */
    public static boolean hasStoragePermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 下载目录（外部存储下的 valmevex/download），不存在时创建
     */
    public static String getDownloadDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "valmevex" + File.separator + "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 打开文件：安装包交给系统安装程序，其他文件按类型选择打开方式。文件不存在时什么都不做。
     */
    public static void openFile(Context context, File file) {
        if (file == null || !file.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String type = file.getName().toLowerCase().endsWith(".apk") ? "application/vnd.android.package-archive" : "*/*";
        intent.setDataAndType(Uri.fromFile(file), type);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 在应用市场打开应用的详情页；没有应用市场时什么都不做
     */
    public static void openAppMarket(Context context, String packageName) {
        try {
            AppMarketHelper.openMarket(context, packageName);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
