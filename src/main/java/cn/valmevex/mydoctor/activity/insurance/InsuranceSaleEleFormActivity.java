/*
 * Shows an insurance e-policy PDF for the serial id and file name passed in the starting intent,
 * and lets the user save a copy to external storage. Startup asks the server for the PDF address
 * and stores it in pdfUrl. openPdf then shows a cached copy under the app's internal files
 * directory, or downloads one there and shows it when progress reaches 100. The download button
 * runs findOrDownloadPdf instead, which copies that internal copy to the external directory,
 * downloading it first if needed, and ends in a success dialog. Network and download callbacks
 * post to the UI thread before touching views or toasts.
 */
package cn.valmevex.mydoctor.activity.insurance;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.config.ApiUrls;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.listener.DownloadProgressListener;
import cn.valmevex.mydoctor.utils.DownloadUtils;
import cn.valmevex.mydoctor.utils.FileUtils;
import cn.valmevex.mydoctor.utils.LogUtils;
import cn.valmevex.mydoctor.view.widget.DialogHelper;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;
import com.valmevex.yuguolibrary.text.UrlHelper;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.BasePDFPagerAdapter;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 电子保险单界面
 */
public class InsuranceSaleEleFormActivity extends BaseActivity {

    private String serialId;
    private String fileName;
    private String pdfUrl;
    /**
     * Set to true after a re-check download completes; findOrDownloadPdf only starts a download
     * while it is false, and each click on the download button clears it.
     */
    private boolean downloadAttempted;
    LinearLayout emptyView;
    private TextView downloadView;
    private PDFViewPager pdfViewPager;
    BasePDFPagerAdapter pdfAdapter;
    /**
     * Directory under the external storage root that receives the saved copy; it contains a
     * separator, so mkdirs creates both levels.
     */
    private String sdDirName = "acmehealth" + File.separator + "insurance";
    /**
     * Directory under getFilesDir() that caches the downloaded PDF for viewing; openPdf, showPdf
     * and findOrDownloadPdf each rebuild the same path from it and fileName.
     */
    private String subDirName = "insurance";

    @Override
    protected int getLayoutId() {
        return R.layout.a_insurance_sale_ele_form;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initListeners starts the request whose callbacks use the views that initData looks up,
        // so initData has to run first.
        super.onCreate(savedInstanceState);
        this.initViews();
        this.initData();
        this.initListeners();
    }

    @Override
    protected void initViews() {
        navigationBar.hideRightLayout();
        navigationBar.showLeftArrow();
        navigationBar.setTitle(getString(R.string.nav_title_insurance_ele_form));
    }

    @Override
    protected void initData() {
        pdfViewPager = (PDFViewPager) findViewById(R.id.pdfv_data);
        this.emptyView = (LinearLayout) findViewById(R.id.ll_empty);
        this.downloadView = (TextView) findViewById(R.id.tv_download);
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag lets each click allow one fresh download when neither copy
                // exists yet.
                downloadAttempted = false;
                findOrDownloadPdf();
            }
        });
    }

    @Override
    protected void initListeners() {
        // This method reads the intent extras and starts the server request; the loading indicator
        // shown here is dismissed by showPdf, showEmptyView, showLoadError or a download failure.
        this.showLoading();
        Intent intent = getIntent();
        if (intent != null) {
            this.fileName = intent.getStringExtra("file_name_key");
            this.serialId = intent.getStringExtra("serial_id_key");
        }
        // If the intent or the extra is missing, serialId stays null when it is formatted into the
        // request address.
        String url = String.format(ApiUrls.insOrderPdfUrl, serialId);
        this.fetchPdfUrl(url);
    }

    protected void fetchPdfUrl(String url) {
        RequestParams params = new RequestParams();
        HttpResponseHandler handler = new HttpResponseHandler<String>() {
            @Override
            public void onResponse(Object response) {
                try {
                    // The body must be a JSON object whose data object holds pdfUrl; if pdfUrl is
                    // absent, getString throws with a message such as No value for pdfUrl, which
                    // lands in the catch and shows the load error.
                    JSONObject jsonObject = new JSONObject((String) response);
                    JSONObject jsonData = jsonObject.getJSONObject("data");
                    String pdfUrl = jsonData.getString("pdfUrl");
                    if (!StringUtils2.isNullOrEmpty(pdfUrl)) {
                        // Here this is the handler, so the call goes to the handler's own
                        // handleData below, not to a method of the activity.
                        this.handleData(pdfUrl);
                    } else {
                        showLoadError();
                    }
                } catch (JSONException e) {
                    LogUtils.debug("HTTPResponseListener", String.valueOf(response));
                    e.printStackTrace();
                    // Only a missing "data" object shows the no-data toast. Other parse failures
                    // show the load error and dismiss the loading indicator.
                    if ("No value for data".equals(e.getMessage())) {
                        this.showNoDataToast();
                    } else {
                        showLoadError();
                    }
                }
            }

            @Override
            public void handleData(String url) {
                if (!StringUtils2.isNullOrEmpty(url)) {
                    // The completed address is kept in the activity field, where openPdf and
                    // findOrDownloadPdf read it; openPdf is posted with runOnUiThread because it
                    // ends in view changes.
                    InsuranceSaleEleFormActivity.this.pdfUrl = UrlHelper.completeUrl(url);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openPdf();
                        }
                    });
                } else {
                    // Inside the handler, this does not refer to the activity, so the activity
                    // context is reached through the static getActivityContext helper.
                    ToastUtils.showTextResource(getActivityContext(InsuranceSaleEleFormActivity.this), R.string.a_insurance_sale_ele_form_view_fail);
                }
            }

            @Override
            public void onErrorResponse(HttpError error) {
                showLoadError();
            }

        };
        new ApiRequest(url, params, handler);
    }

    protected void showLoadError() {
        // The work is posted to the UI thread, so callers on other threads can use this directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                ToastUtils.showTextResource(context, R.string.a_insurance_sale_ele_form_view_fail);
            }
        });
    }

    protected void openPdf() {
        String rootPath = getFilesDir().getAbsolutePath() + File.separator + subDirName;

        File storageDir = new File(rootPath);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        // The pager is only built on API 21 (Lollipop) and above; older devices get the empty view
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String filePath = rootPath + File.separator + this.fileName;
            // A cached file is reused only if it passes the header check, so a partial or non-PDF
            // file is fetched again.
            if (new File(filePath).exists() && this.isPdfFile(filePath)) {
                showPdf(filePath);
            } else {
                if (!StringUtils2.isNullOrEmpty(this.pdfUrl)) {
                    // With recheck set to false, the file goes straight to showPdf when the
                    // download reports 100.
                    downloadPdf(this.pdfUrl, filePath, false);
                }
            }
        } else {
            showEmptyView();
        }
    }

    /**
     * Downloads pdfUrl to filePath; recheck decides what happens at 100 percent: true re-runs
     * findOrDownloadPdf so the fresh internal copy gets copied out, and false displays the file.
     */
    protected void downloadPdf(String pdfUrl, final String filePath, final boolean recheck) {
        DownloadUtils.startDownload(this.context, new DownloadProgressListener() {
            @Override
            public void onProgress(Object info) {
                // info must be the decimal text of an int, or parseInt throws; progress values
                // below 100 do nothing.
                final int progress = Integer.parseInt(String.valueOf(info));
                InsuranceSaleEleFormActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress == 100) {
                            if (recheck) {
                                findOrDownloadPdf();
                                // The flag is set after the re-check call, so that call still sees
                                // the value the flag had before this download.
                                downloadAttempted = true;
                            } else {
                                showPdf(filePath);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showTextResource(InsuranceSaleEleFormActivity.this.context, R.string.a_insurance_sale_ele_form_view_fail);
                        dismissLoading();
                    }
                });
            }
        }, pdfUrl, filePath);
    }

    protected void showPdf(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this.showPdfView();
                    pdfAdapter = new PDFPagerAdapter(this, filePath);
                    pdfViewPager.setAdapter(pdfAdapter);
                } else {
                    showEmptyView();
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String localPath = getFilesDir().getAbsolutePath() + File.separator + subDirName + File.separator + fileName;
                        File file = new File(localPath);
                        if (file.exists()) {
                            file.delete();
                        }
                        ToastUtils.showTextResource(context, R.string.a_insurance_sale_ele_form_view_fail);
                        dismissLoading();
                    }
                });
            }
            // This runs on both the success and the failure path; on failure the posted runnable
            // also calls dismissLoading.
            dismissLoading();
        } else {
            ToastUtils.showTextResource(this.context, R.string.a_insurance_sale_ele_form_view_fail);
            dismissLoading();
        }
    }

    /**
     * Reads at most the first 1024 bytes, decodes them with the default charset and looks for the
     * %PDF marker anywhere in them. An empty file (read returns -1), a missing file or any read
     * error gives false.
     */
    protected boolean isPdfFile(String filePath) {
        boolean isPdf = false;
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            if (in.read(buffer) > 0) {
                String content = new String(buffer);
                if (content.contains("%PDF")) {
                    isPdf = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.closeQuietly(in);
        }
        return isPdf;
    }

    /**
     * Ends in one of four outcomes: the success dialog if the external copy already exists, a copy
     * from the internal cache, a download into the internal cache with recheck true, or a failure
     * toast when a download was already attempted or pdfUrl is empty. Example: a first click with
     * nothing stored starts a download, and at 100 the re-check finds the internal file and copies
     * it out.
     */
    protected void findOrDownloadPdf() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String sdRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + this.sdDirName;
            File storageDir = new File(sdRootPath);
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            String localPath = getFilesDir().getAbsolutePath() + File.separator + this.subDirName + File.separator + fileName;
            File localFile = new File(localPath);

            String sdFilePath = sdRootPath + File.separator + this.fileName;
            File sdFile = new File(sdFilePath);
            if (!sdFile.exists()) {
                if (localFile.exists()) {
                    this.copyFile(sdFilePath, localPath);
                } else if (!downloadAttempted && !StringUtils2.isNullOrEmpty(this.pdfUrl)) {
                    this.downloadPdf(this.pdfUrl, localPath, true);
                } else {
                    ToastUtils.showTextResource(this.context, R.string.a_insurance_sale_ele_form_down_load_fail);
                }
            } else {
                this.showDownloadSuccess(sdFilePath);
            }
        } else {
            // Any storage state other than MEDIA_MOUNTED, including read-only, gets the storage
            // error toast.
            ToastUtils.showTextResource(this.context, R.string.a_insurance_sale_ele_form_error_sd);
        }
    }

    /**
     * The destination comes first and the source second: the internal copy at localPath is written
     * to sdFilePath.
     */
    protected void copyFile(String sdFilePath, String localPath) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        FileChannel fis_channel = null;
        FileChannel fos_channel = null;
        try {
            fis = new FileInputStream(localPath);
            fos = new FileOutputStream(sdFilePath);
            fis_channel = fis.getChannel();
            fos_channel = fos.getChannel();
            // One transferTo call from position 0 for the source channel's size; the success
            // dialog opens before finally closes the streams.
            fis_channel.transferTo(0, fis_channel.size(), fos_channel);
            this.showDownloadSuccess(sdFilePath);
        } catch (IOException e) {
            e.printStackTrace();
            // A failure to open either file also lands here and shows the download failure toast.
            ToastUtils.showTextResource(this.context, R.string.a_insurance_sale_ele_form_down_load_fail);
        } finally {
            this.closeQuietly(fis);
            this.closeQuietly(fis_channel);
            this.closeQuietly(fos);
            this.closeQuietly(fos_channel);
        }
    }

    /**
     * Accepts null, so finally blocks can pass streams that were never opened; a failing close is
     * only logged.
     */
    protected void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected void showDownloadSuccess(final String filePath) {
        DialogHelper.showCommonIconDialog(this.context, R.drawable.a_insurance_sale_ele_order_download_success_icon, getString(R.string.a_insurance_sale_ele_form_view_file),
                getString(R.string.a_insurance_sale_ele_form_download_success), false, new DialogHelper.ActionListener() {
                    @Override
                    public void onAction(int which) {
                        // Only action 1 opens anything, and it passes the parent directory of the
                        // saved file, not the file itself, to FileUtils.openFile; other values do
                        // nothing.
                        switch (which) {
                            case 1:
                                File dir = new File(filePath);
                                FileUtils.openFile(InsuranceSaleEleFormActivity.this.context, dir.getParent());
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Used below API 21, where the pager is not built; it also ends the loading state.
     */
    protected void showEmptyView() {
        pdfViewPager.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        dismissLoading();
    }

    protected void showPdfView() {
        pdfViewPager.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Static so that the anonymous handler, whose this is not the activity, can read the
     * activity's context field.
     */
    static Context getActivityContext(InsuranceSaleEleFormActivity activity) {
        return activity.context;
    }
}
