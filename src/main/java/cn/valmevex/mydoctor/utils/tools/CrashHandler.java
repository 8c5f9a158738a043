package cn.valmevex.mydoctor.utils.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.utils.FileUtils;
import cn.valmevex.mydoctor.utils.LogUtil;
import cn.valmevex.mydoctor.utils.SpUtils;
import com.valmevex.yuguolibrary.text.StringUtils2;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录错误信息.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String logDir = Environment.getExternalStorageDirectory().getPath() + "/sample/crashLog/";
    // CrashHandler实例
    private static CrashHandler instance;
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context appContext;

    /**
     * Creates the instance lazily without synchronization, so the first call should happen on a
     * single thread.
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }

        return instance;
    }

    /**
     * Keeps the previous default handler so crashes still reach it after logging. Call this once,
     * because a second call would store this handler as its own default.
     */
    public void init(Context context) {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        appContext = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String cacheDir = CacheUtils.getCrashCache();
        if (!StringUtils2.isNullOrEmpty(cacheDir))
            cacheDir = FileUtils.tempDirPath;
        else
            cacheDir = null;

        // 做崩溃频率统计
        int crashFrequency = SpUtils.getInt2(ValmevexApplication.instance, "yg_config", "key_crash_frequency", 0);
        // In production the counter goes 0→1→2 over the first two crashes. The third crash sees 2
        // ≥ 2, caches the crash, resets the counter to 0 and stops the sync service. Other builds
        // allow 1000.
        int maxFrequency = ApiUrls.isProduction ? 2 : 1000;
        if (crashFrequency >= maxFrequency) {
            // 缓存崩溃信息
            CacheUtils.saveCrashCache(ValmevexApplication.instance, cacheDir);
            // 重置次数
            SpUtils.putInt(ValmevexApplication.instance, "yg_config", "key_crash_frequency", 0);
            // 停止服务监听
            stopSynchronousService();
        } else {
            crashFrequency++;
            SpUtils.putInt(ValmevexApplication.instance, "yg_config", "key_crash_frequency", crashFrequency);
        }

        // 把崩溃信息写入崩溃日志
        LogUtil.writeLog(ex.toString(), true);

        // Passing the crash on lets the system end the app as usual. With no previous handler, the
        // process is killed so it cannot keep running.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 关闭同步更新数据服务
     */
    private void stopSynchronousService() {
        // Saves the service start flag as false, then broadcasts the stop action.
        Intent newIntent = new Intent();
        newIntent.setAction("cn.valmevex.mydoctor.STOP_SYNCHRONOUS_BROADCAST_ACTION");
        SpUtils.putConfigBoolean(appContext, "service_server_start_key", false);
        appContext.sendBroadcast(newIntent);
    }

}
