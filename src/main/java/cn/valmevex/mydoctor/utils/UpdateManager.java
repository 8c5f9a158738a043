/*
 * Checks the server for a newer Android build, shows an update dialog, downloads the APK with
 * progress in a notification, and opens the file for install. checkUpdate posts the current
 * version code to "/android/version" and passes the result to showUpdateDialog, whose "update now"
 * action calls startDownload. Download progress goes as messages to UpdateHandler, which refreshes
 * the notification and, at 100, cancels it and calls installApk. The singleton holds the current
 * activity, dialog, notification and apk path as shared state, so checkUpdate must set the
 * activity before any dialog or notification is built.
 */
package cn.valmevex.mydoctor.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.chinaway.framework.swordfish.util.AppUtils;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.MainActivity;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.listener.DownloadProgressListener;
import cn.valmevex.mydoctor.model.YGAndroidVersion;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 版本管理工具类。
 */
public class UpdateManager {

    /**
     * 单例。
     */
    private static UpdateManager instance;
    /**
     * 通知管理器。
     */
    private NotificationManager notificationManager;
    /**
     * 通知。
     */
    private Notification notification;
    /**
     * 请求状态对话框。
     */
    private ProgressDialog progressDialog;
    /**
     * 所在Activity。
     */
    private Activity activity;
    /**
     * UI线程处理器。
     */
    private UpdateHandler handler = new UpdateHandler(this);
    /**
     * 安装文件路径。
     */
    private String apkPath;
    /**
     * 版本号。
     */
    private int versionCode;
    /**
     * 是否正在检测版本。
     */
    private boolean checking;
    /**
     * 更新弹窗操作为0时置位，用于跳过重复检测。
     */
    private static boolean checked;
    /**
     * 标志是否已显示过更新弹窗。
     */
    public static boolean updateDialogShown = false;

    /**
     * Private so that instances come only from getInstance.
     */
    private UpdateManager() {
    }

    /**
     * 获取单例对象。
     */
    public static UpdateManager getInstance() {
        // Created lazily; later calls return the same object, so its state carries over from one
        // check to the next.
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    /**
     * 检测版本升级。
     *
     * @param activity     当前Activity。
     * @param ignoreCheck  为true时，若已置位且正在检测则不再检测。
     * @param showDialog   显示检测进度对话框。
     * @param showNoUpdate 显示检测结果为没有更新的提示。
     */
    public void checkUpdate(final Activity activity, boolean ignoreCheck, boolean showDialog, final boolean showNoUpdate) {
        // 正在检测中，不再检测。
        if (checked && ignoreCheck && checking) {
            // Skips only when all three hold: an earlier dialog got action 0, the caller asks to
            // honor that, and a check is still marked as running.
            return;
        }
        checking = true;
        // Dialogs, the notification and the install all use this stored activity, so each check
        // replaces the previous one.
        this.activity = activity;

        if (showDialog) {
            // 显示检测进度对话框。
            showProgressDialog(R.string.app_update_checking);
            // 超时处理。
            handler.sendEmptyMessageDelayed(3, 3000);
        }

        RequestParams params = new RequestParams();
        // Sent as "build" and kept for the comparison in showUpdateDialog.
        versionCode = AppUtils.getVersionCode(activity);
        params.put("build", versionCode);
        new ApiRequest("/android/version", params, new HttpResponseHandler<YGAndroidVersion>() {
            @Override
            public void handleData(final YGAndroidVersion version) {
                // A null version leaves checking true, and any progress dialog stays up until the
                // timeout message.
                if (version != null) {
                    // Dialog and toast work is posted to the activity's UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            // 没有更新时，显示当前已是最新版本的Toast。
                            if (!showNoUpdate || version.update) {
                                showUpdateDialog(version);
                            } else {
                                checking = false;
                                ToastUtils.showTextResource(activity, R.string.app_update_latest_version);
                            }
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(HttpError error) {
                // On error the check is cleared. With showNoUpdate set, the same "latest version"
                // toast is shown as for no update.
                checking = false;
                dismissProgressDialog();
                if (showNoUpdate) {
                    ToastUtils.showTextResource(activity, R.string.app_update_latest_version);
                }
            }
        });
    }

    /**
     * 显示升级对话框。
     *
     * @param version 最新版本。
     */
    private void showUpdateDialog(final YGAndroidVersion version) {
        // 没有更新或最新版本低于当前版本，直接返回。
        if (!version.update || version.build < versionCode) {
            // E.g. server build 40 against current 42 shows nothing, and checking stays true.
            return;
        }

        // 重置检测状态。
        checking = false;
        // updateMode is compared with the FORCE constant's name, so it must not be null here.
        boolean force = version.updateMode.equals(YGAndroidVersion.UpdateMode.FORCE.toString());
        boolean hasStoragePermission = ActivityHelper.hasStoragePermission(activity);
        DialogHelper.showUpdateAppDialog(activity, force, hasStoragePermission, version.desc, new DialogHelper.ActionListener() {
            @Override
            public void onAction(int action) {
                // Action 1 starts the download when the url is non-empty, and action 0 sets the
                // static checked flag. Any other code does nothing.
                switch (action) {
                    case 1:
                        // 立即更新。
                        if (!StringUtils2.isNullOrEmpty(version.url)) {
                            startDownload(activity, version.url, version);
                        }
                        break;
                    case 0:
                        // 设置检测标志。
                        checked = true;
                        break;
                }
            }
        });
        // Set once the dialog is shown, whatever action follows.
        updateDialogShown = true;
    }


    /**
     * 开始下载。
     */
    private void startDownload(final Activity activity, String url, YGAndroidVersion version) {
        // 显示通知。
        showDownloadNotification();
        // Stored before the download starts so that handler message 0 can find the file.
        apkPath = buildApkPath(version.version, version.build);
        DownloadUtils.startDownload(activity, new DownloadProgressListener() {
            @Override
            public void onProgress(final Object arg1) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Progress must arrive as an Integer; any other type throws
                            // ClassCastException, which is caught and printed.
                            int progress = (Integer) arg1;
                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            msg.arg1 = progress;
                            handler.sendMessage(msg);
                            // Both messages go to the same handler queue, so message 1 shows the
                            // finished state before message 0 cancels the notification and
                            // installs.
                            if (progress >= 100) {
                                // 发送安装信息。
                                handler.sendEmptyMessage(0);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onComplete() {
            }
        }, url, apkPath);
    }

    /**
     * 获取下载路径。
     */
    private String buildApkPath(String versionName, int build) {
        // E.g. version "2.1.0" with build 42 gives "2_1_042.apk" inside the download directory.
        String filePath = ActivityHelper.getDownloadDir()
                + File.separator
                // 文件名中添加版本号和build号。
                + versionName.replaceAll("[.]+", "_")
                + build
                + ".apk";
        return new File(filePath).getAbsolutePath();
    }

    /**
     * 安装应用。
     */
    private void installApk(String filePath) {
        File apkFile = new File(filePath);
        // If the file is missing, nothing happens.
        if (apkFile.exists()) {
            ActivityHelper.openFile(activity, apkFile);
        }
    }

    /**
     * 显示下载通知。
     */
    private void showDownloadNotification() {
        // Notification id 0 is used here, in the progress updates and in the cancel, so all of
        // them touch the same notification.
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // 通知标题。
        String title = activity.getResources().getString(R.string.app_update_title);

        // 新建通知。
        Intent intent = new Intent(activity, MainActivity.class);
        notification = NotificationUtil.buildNotification(activity, title, intent);
        RemoteViews contentView = new RemoteViews(activity.getPackageName(), R.layout.n_download_notification);
        contentView.setTextViewText(R.id.tv_download_state, activity.getResources().getString(R.string.app_update_downloading));
        // The handler later edits this same RemoteViews to show progress.
        notification.contentView = contentView;
        notificationManager.notify(0, notification);
    }

    /**
     * 显示请求对话框。
     */
    public void showProgressDialog(int messageId) {
        // Dismisses any earlier dialog so only one is shown at a time.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getResources().getString(messageId));
        // Not cancelable, so it closes only through dismissProgressDialog: after a response, after
        // an error, or on the timeout.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * 关闭请求对话框。
     */
    public void dismissProgressDialog() {
        // The field is cleared only when the dialog was showing; a dialog that is not showing
        // stays referenced.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * UI线程处理器。
     */
    private static class UpdateHandler extends Handler {

        /**
         * A weak reference, so pending messages do not keep the manager alive; messages that
         * arrive after it is collected are ignored.
         */
        WeakReference<UpdateManager> outerRef;

        UpdateHandler(UpdateManager manager) {
            outerRef = new WeakReference<UpdateManager>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            UpdateManager manager = null;
            if (outerRef != null) {
                manager = outerRef.get();
            }
            if (manager == null) {
                return;
            }

            // Codes: 1 updates progress, 3 is the check timeout, 0 installs.
            switch (msg.what) {
                // 更新通知进度。
                case 1:
                    int progress = msg.arg1;
                    // E.g. 37 puts "37%" into the downloading text and sets the bar to 37 of 100.
                    if (progress < 100) {
                        RemoteViews contentView = manager.notification.contentView;
                        contentView.setTextViewText(R.id.tv_download_state, manager.activity.getResources().getString(R.string.app_update_downloading, progress + "%"));
                        contentView.setProgressBar(R.id.pb_download, 100, progress, false);
                    } else {
                        // Assigning rather than OR-ing leaves auto-cancel as the only flag.
                        manager.notification.flags = Notification.FLAG_AUTO_CANCEL;
                        RemoteViews contentView = manager.notification.contentView;
                        contentView.setTextViewText(R.id.tv_download_state, manager.activity.getResources().getString(R.string.app_update_downloaded));
                        contentView.setProgressBar(R.id.pb_download, 100, progress, false);
                    }
                    // Posting again with id 0 updates the existing notification in place.
                    UpdateManager.getNotificationManager(manager).notify(0, manager.notification);
                    break;
                // 关闭检测进度对话框。
                case 3:
                    manager.dismissProgressDialog();
                    break;
                // 安装应用。
                case 0:
                    // The download notification is removed before the installer is opened.
                    UpdateManager.getNotificationManager(manager).cancel(0);
                    UpdateManager.installApk(manager, manager.apkPath);
                    break;
            }
        }
    }

    /**
     * Static bridges like this one take the instance and reach its private members for the nested
     * handler.
     */
    static NotificationManager getNotificationManager(UpdateManager manager) {
        return manager.notificationManager;
    }

    static void startDownload(UpdateManager manager, Activity activity, String url, YGAndroidVersion version) {
        manager.startDownload(activity, url, version);
    }

    static void showUpdateDialog(UpdateManager manager, YGAndroidVersion version) {
        manager.showUpdateDialog(version);
    }

    static void installApk(UpdateManager manager, String filePath) {
        manager.installApk(filePath);
    }

    /**
     * Assigns the flag and returns the new value.
     */
    static boolean setChecking(UpdateManager manager, boolean checking) {
        return manager.checking = checking;
    }

    /**
     * Sets the static flag that checkUpdate tests when ignoreCheck is passed.
     */
    static boolean setChecked(boolean checked) {
        return UpdateManager.checked = checked;
    }
}
