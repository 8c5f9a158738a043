/*
 * Writes a debug log file of activity and fragment calls, device details and app version. It is
 * active only outside production and, for most methods, only below Android M. The single static
 * LogWriter is opened lazily by ensureLogWriter and closed by closeLogWriter, and while it is null
 * every write is dropped. logDeviceInfo and logAppVersion act only while no writer exists, so they
 * write right after opening a fresh file and skip once it is open.
 */
package cn.valmevex.mydoctor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.Fragment;

import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.utils.tools.LogWriter;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class LogUtil
{
  private static LogWriter logWriter;
  public static String logDirName;
  public static String logFileName;
  
  public static void ensureLogWriter()
  {
    // In production no writer is created, so every later write is a no-op.
    if ((logWriter == null) && (!ApiUrls.isProduction)) {
      createLogWriter();
    }
  }
  
  // The log goes to external storage when it is mounted, otherwise to the app's cache directory
  public static void createLogWriter()
  {
    // fileReady ends true only if the file existed or was created; otherwise logWriter stays null
    // and logging silently stays off.
    boolean fileReady = false;
    String logDirPath;
    if (Environment.getExternalStorageState().equals("mounted")) {
      // The full path is built in a local, so logDirName keeps holding the bare name.
      logDirPath = Environment.getExternalStorageDirectory() + File.separator + logDirName;
    } else {
      logDirPath = ValmevexApplication.getInstance().getCacheDir().getAbsolutePath() + File.separator + logDirName;
    }
    File logDir = new File(logDirPath);
    // If the directory neither exists nor can be created, nothing is opened.
    if (logDir.exists() || logDir.mkdirs())
    {
      File logFile = new File(logDirPath + File.separator + logFileName);
      fileReady = logFile.exists();
      if (!fileReady) {
        try
        {
          fileReady = logFile.createNewFile();
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }
      if (fileReady) {
        // The writer is kept open across calls until closeLogWriter runs.
        logWriter = new LogWriter(logFile.getAbsolutePath(), true);
      }
    }
  }
  
  public static void logActivityCall(Activity activity, String methodName)
  {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
    {
      ensureLogWriter();
      String time = DateUtils.formatDateWithPattern(new Date(), "yyyy-MM-dd HH:mm:ss");
      // Only the last of the three writes ends the line, so time, activity name and method form
      // one log line.
      writeLog(String.format("Time：%s；", new Object[] { time }), false);
      writeLog(String.format("Activity Name：%s；", new Object[] { activity.getLocalClassName() }), false);
      writeLog(String.format("Method Name：%s；", new Object[] { methodName }), true);
    }
  }
  
  public static void logFragmentCall(Fragment fragment, String methodName)
  {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
    {
      ensureLogWriter();
      String time = DateUtils.formatDateWithPattern(new Date(), "yyyy-MM-dd HH:mm:ss");
      writeLog(String.format("Time：%s；", new Object[] { time }), false);
      writeLog(String.format("Fragment Name：%s；", new Object[] { fragment.getClass().getName() }), false);
      writeLog(String.format("Method Name：%s；", new Object[] { methodName }), true);
    }
  }
  
  public static void logDeviceInfo()
  {
    // The null check means device info is written only when this call opens the writer; later
    // calls see a writer and skip.
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) && (logWriter == null))
    {
      ensureLogWriter();
      writeLog(String.format("品牌：%s；", new Object[] { Build.BRAND }), true);
      writeLog(String.format("设备制造商：%s；", new Object[] { Build.MANUFACTURER }), true);
      writeLog(String.format("产品型号：%s；", new Object[] { Build.PRODUCT }), true);
      writeLog(String.format("主板型号：%s；", new Object[] { Build.BOARD }), true);
      writeLog(String.format("bootloader：%s；", new Object[] { Build.BOOTLOADER }), true);
      // SUPPORTED_ABIS exists from Lollipop on; older releases report their single CPU_ABI.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
        String[] abis = Build.SUPPORTED_ABIS;
        int count = abis.length;
        for (int i = 0; i < count; i++)
        {
          String abi = abis[i];
          writeLog(String.format("ABIS：%s；", new Object[] { abi }), true);
        }
      }
      else
      {
        writeLog(String.format("ABIS：%s；", new Object[] { Build.CPU_ABI }), true);
      }
      writeLog(String.format("设备信息：%s；", new Object[] { Build.DEVICE }), true);
      writeLog(String.format("设备的显示信息：%s；", new Object[] { Build.DISPLAY }), true);
      writeLog(String.format("Android Release：%s；", new Object[] { Build.VERSION.RELEASE }), true);
      writeLog(String.format("SDK：%s；", new Object[] { Build.VERSION.SDK }), true);
    }
  }
  
  public static void logAppVersion(Context context)
  {
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) && (logWriter == null))
    {
      ensureLogWriter();
      PackageManager packageManager = context.getPackageManager();
      try
      {
        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        writeLog(String.format("App VersionName：%s；", new Object[] { packageInfo.versionName }), false);
        writeLog(String.format("App VersionCode：%s；", new Object[] { Integer.valueOf(packageInfo.versionCode) }), true);
      }
      catch (Exception e)
      {
        // A failed package lookup is logged through logMessage instead, which has no SDK check.
        logMessage(e.toString());
      }
    }
  }
  
  public static void writeLog(String message, boolean newLine)
  {
    // Checks the writer itself rather than calling ensureLogWriter, so callers open it first.
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) && (logWriter != null) && (!ApiUrls.isProduction)) {
      if (newLine) {
        logWriter.writeLine(message);
      } else {
        logWriter.write(message);
      }
    }
  }
  
  /**
   * Unlike writeLog, this runs on any SDK level and is synchronized with closeLogWriter.
   */
  public static synchronized void logMessage(String message)
  {
    if ((logWriter != null) && (!ApiUrls.isProduction)) {
      logWriter.writeLine(message);
    }
  }
  
  public static synchronized void closeLogWriter()
  {
    if (logWriter != null)
    {
      logWriter.close();
      // Nulling the field lets ensureLogWriter open a new writer on the next call.
      logWriter = null;
    }
  }
  
  static
  {
    // Bare directory name; createLogWriter prefixes the storage root onto it.
    logDirName = "medapp";
    // File name joined to the directory path in createLogWriter.
    logFileName = "medapp.log";
  }
}
