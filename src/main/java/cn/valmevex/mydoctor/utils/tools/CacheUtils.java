package cn.valmevex.mydoctor.utils.tools;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import cn.valmevex.mydoctor.utils.AppUtils;
import cn.valmevex.mydoctor.utils.DateUtils;
import cn.valmevex.mydoctor.utils.FileUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 缓存目录的大小计算、清理，以及崩溃信息的缓存
 */
public class CacheUtils {

    // 崩溃信息文件名
    private static final String crashFileName = "crash.log";

    /**
     * 外部存储根目录；未挂载时返回空字符串
     */
    public static String getCacheRootPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return "";
    }

    /**
     * 应用内部缓存与外部缓存的总大小，格式化为文字（如 1.25MB）
     */
    public static String getCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    /**
     * 某个目录的大小，格式化为文字
     */
    public static String calculateCacheSize(Context context, File dir) {
        return formatSize(getFolderSize(dir));
    }

    /**
     * 清除应用内部与外部缓存；dirPath 不为空时一并清除该目录下的文件
     */
    public static void clearCache(Context context, String dirPath) {
        deleteFolderFiles(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteFolderFiles(context.getExternalCacheDir());
        }
        if (dirPath != null && dirPath.length() > 0) {
            deleteFolderFiles(new File(dirPath));
        }
    }

    /**
     * 删除目录及其下所有文件
     */
    public static void deleteDirectory(String path) {
        if (path == null) {
            return;
        }
        File dir = new File(path);
        if (dir.exists()) {
            FileUtils.deleteRecursively(dir);
        }
    }

    /**
     * 崩溃信息文件的路径；外部存储未挂载时返回 null
     */
    public static String getCrashCache() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return FileUtils.tempDirPath + crashFileName;
        }
        return null;
    }

    /**
     * 在 dir 下的崩溃信息文件里追加一行：时间、应用版本和设备型号。dir 为空时不写。
     */
    public static void saveCrashCache(Context context, String dir) {
        if (dir == null || dir.length() <= 0) {
            return;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        LogWriter writer = new LogWriter(new File(folder, crashFileName).getAbsolutePath(), true);
        writer.writeLine(DateUtils.formatDateWithPattern(new Date(), "yyyy-MM-dd HH:mm:ss")
                + " version:" + AppUtils.getVersionName(context)
                + " device:" + Build.MANUFACTURER + " " + Build.MODEL
                + " android:" + Build.VERSION.RELEASE);
        writer.close();
    }

    /**
     * 目录下所有文件的字节数；目录不存在时为 0
     */
    private static long getFolderSize(File file) {
        long size = 0;
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        for (File child : files) {
            size += child.isDirectory() ? getFolderSize(child) : child.length();
        }
        return size;
    }

    /**
     * 删除目录下的文件，目录本身保留
     */
    private static void deleteFolderFiles(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File child : files) {
            FileUtils.deleteRecursively(child);
        }
    }

    /**
     * 字节数格式化：B、KB、MB、GB，保留两位小数
     */
    private static String formatSize(long size) {
        double kb = size / 1024d;
        if (kb < 1) {
            return size + "B";
        }
        double mb = kb / 1024d;
        if (mb < 1) {
            return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gb = mb / 1024d;
        if (gb < 1) {
            return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
