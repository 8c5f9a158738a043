package cn.valmevex.mydoctor.base.utils;

import android.content.Context;

import cn.valmevex.mydoctor.listener.DownloadProgressListener;
import cn.valmevex.mydoctor.utils.ActivityHelper;
import cn.valmevex.mydoctor.utils.DownloadUtils;

import java.io.File;

/**
 * Downloads a new app package into the app's download folder, as the update manager does, and
 * reports to the given DownloadProgress.
 */
public class UpgradeHelper {

    private final Context context;
    private final DownloadProgress downloadProgress;

    public UpgradeHelper(Context context, DownloadProgress downloadProgress) {
        this.context = context;
        this.downloadProgress = downloadProgress;
    }

    public void downloadInBackground(String url) {
        String apkPath = ActivityHelper.getDownloadDir() + File.separator + "update.apk";
        DownloadUtils.startDownload(context, new DownloadProgressListener() {
            @Override
            public void onProgress(Object progress) {
                downloadProgress.progress((Integer) progress);
            }

            @Override
            public void onComplete() {
                downloadProgress.complete();
            }

            @Override
            public void onFailure() {
                downloadProgress.error();
            }
        }, url, apkPath);
    }
}
