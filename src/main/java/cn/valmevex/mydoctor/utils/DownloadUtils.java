/*
 * Starts the download service with the URL and file name as intent extras, then binds to it to
 * attach a progress listener and begin the download. Because the service is started before it is
 * bound, it keeps running after the one-shot binding is released.
 */
package cn.valmevex.mydoctor.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.valmevex.mydoctor.listener.DownloadProgressListener;
import cn.valmevex.mydoctor.service.DownLoadService;

/**
 * 文件下载
 */

public class DownloadUtils {

    public static void startDownload(Context context, DownloadProgressListener listener, String downloadUrl,
                                     String fileName) {
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                DownLoadService.DownloadBinder binder = (DownLoadService.DownloadBinder) service;
                binder.setListener(listener);
                binder.start();
                // Unbinds straight after starting, since the binding exists only to pass over the
                // listener and call start.
                context.unbindService(this);

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(context, DownLoadService.class);
        intent.putExtra("download_url", downloadUrl);
        intent.putExtra("download_file_name", fileName);
        context.startService(intent);
        context.bindService(intent, conn, Context.BIND_AUTO_CREATE);

    }
}
