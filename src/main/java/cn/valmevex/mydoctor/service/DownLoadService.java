package cn.valmevex.mydoctor.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cn.valmevex.mydoctor.listener.DownloadProgressListener;
import cn.valmevex.mydoctor.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载服务：把 download_url 下载到 download_file_name 指定的路径，进度交给绑定者的监听器。
 */
public class DownLoadService extends Service {

    private String downloadUrl;
    private String fileName;
    private DownloadProgressListener listener;
    private boolean downloading;

    public class DownloadBinder extends Binder {

        public void setListener(DownloadProgressListener progressListener) {
            listener = progressListener;
        }

        /**
         * Starts the download on a worker thread; a download already running is not started again.
         */
        public void start() {
            startDownload();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        readExtras(intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        readExtras(intent);
        return new DownloadBinder();
    }

    private void readExtras(Intent intent) {
        if (intent != null) {
            downloadUrl = intent.getStringExtra("download_url");
            fileName = intent.getStringExtra("download_file_name");
        }
    }

    private synchronized void startDownload() {
        if (downloading) {
            return;
        }
        downloading = true;
        final String url = downloadUrl;
        final String path = fileName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = download(url, path);
                synchronized (DownLoadService.this) {
                    downloading = false;
                }
                if (listener != null) {
                    if (success) {
                        listener.onComplete();
                    } else {
                        listener.onFailure();
                    }
                }
                stopSelf();
            }
        }).start();
    }

    /**
     * Writes the body to a temporary file next to the target and renames it when complete, so a
     * broken download never leaves a partial file under the target name.
     */
    private boolean download(String url, String path) {
        if (url == null || path == null) {
            return false;
        }
        HttpURLConnection connection = null;
        File target = new File(path);
        File temp = new File(path + ".tmp");
        try {
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() / 100 != 2) {
                LogUtils.warn("DownLoadService", "download failed: HTTP " + connection.getResponseCode());
                return false;
            }
            long total = connection.getContentLength();
            long done = 0;
            int lastProgress = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        int progress = (int) (done * 100 / total);
                        // The last report (100) is sent only after the file is in place.
                        if (progress != lastProgress && progress < 100) {
                            lastProgress = progress;
                            reportProgress(progress);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                return false;
            }
            reportProgress(100);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void reportProgress(int progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }
}
