/*
 * Drives QR-code payment scanning from a fragment. startScan opens the scanner for a result, and
 * the host forwards that result to onActivityResult. The scanned text is parsed into request
 * parameters and sent to "/scan". A found hospital, or the online hospital list when the scanner
 * reports code 202, goes to the custom pay screen, while parse and request failures open the QR
 * error screen. handleScanResult and the parse helpers share the qrErrorOpened flag, so a failed
 * parse stops the request.
 */
package cn.valmevex.mydoctor.utils.analytics;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.pay.CustomPayActivity;
import cn.valmevex.mydoctor.activity.qr.QrErrorActivity;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGHospital;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.yunlong.qrcode.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描二维码导航器
 */
public class ScanNavigator {
    public Fragment fragment;
    /**
     * Taken from the fragment once at construction and used for resources and for starting the pay
     * and error screens.
     */
    public Activity activity;

    public int requestCode;

    private boolean qrErrorOpened;

    public ScanNavigator(Fragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
        this.activity = fragment.getActivity();
    }

    public void startScan() {
        if (fragment != null) {
            Intent mIntent = new Intent(fragment.getContext(), CaptureActivity.class);

            mIntent.putExtra("title", activity.getResources().getString(R.string.nav_title_scan_qr_code));
            mIntent.putExtra("message_first", activity.getResources().getString(R.string.a_scan_qr_code_message_first));
            mIntent.putExtra("message_second", activity.getResources().getString(R.string.a_scan_qr_code_message_second));
            mIntent.putExtra("btn_message", activity.getResources().getString(R.string.a_scan_qr_code_btn_message));

            fragment.startActivityForResult(mIntent, requestCode);
        }
    }

    /**
     * Only the result code is examined, so the host must check the request code before forwarding.
     * Code 201 carries the scanned text in the "result" extra, 202 loads the online hospital list,
     * and other codes do nothing.
     */
    public void onActivityResult(int resultCode, Intent data) {
        switch (resultCode) {
            case 201:
                // 得到二维码的信息
                String result = data.getStringExtra("result");
                handleScanResult(result);
                break;
            case 202:
                loadOnlineHospitals();
                break;
            default:
                break;
        }
    }

    /**
     * 处理扫描二维码的结果
     *
     * @param result 二维码结果
     */
    public void handleScanResult(String result) {
        final RequestParams params = new RequestParams();
        // Reset before parsing so an error page opened by an earlier scan does not stop this one.
        qrErrorOpened = false;

        // 处理json格式二维码结果
        if (result.contains("\"")) {
            // The parse helpers open the error page themselves, and the /scan request below is
            // skipped when either of them did so.
            parseQrJson(result, params);
        } else if (result.contains(",") && result.contains(":")) {
            // 处理key-value格式二维码结果
            parseQrKeyValues(result, params);
        } else {
            openQrErrorPage();
            return;
        }

        if (qrErrorOpened) {
            return;
        }

        // 扫描二维码
        new ApiRequest("/scan", params,
                new HttpResponseHandler<YGHospital>() {
                    @Override
                    public void handleData(YGHospital hospital) {
                        // A null body is treated like a failed lookup.
                        if (hospital != null) {
                            startCustomPay(hospital, null);
                        } else {
                            openQrErrorPage();
                        }
                    }

                    @Override
                    public void onErrorResponse(HttpError error) {
                        openQrErrorPage();
                    }

                    @Override
                    public void showNoDataToast() {
                        openQrErrorPage();
                    }
                });
    }

    /**
     * 处理json格式二维码
     *
     * @param content 二维码结果
     * @param params  网络请求参数
     */
    private void parseQrJson(String content, RequestParams params) {
        try {
            JSONObject obj = new JSONObject(content);
            String t = obj.getString("t");
            String id = obj.getString("id");

            // Missing keys throw in getString and reach the catch, and empty values are rejected
            // here. In both cases no parameters are added.
            if (StringUtils2.isNullOrEmpty(t) ||
                    StringUtils2.isNullOrEmpty(id)) {
                openQrErrorPage();
            } else {
                params.put("t", t);
                params.put("id", id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            openQrErrorPage();
        }
    }

    /**
     * 处理key-value格式二维码
     *
     * @param content 二维码结果
     * @param params  网络请求参数
     */
    private void parseQrKeyValues(String content, RequestParams params) {
        try {
            String[] strs = content.split("[,]");
            for (String str : strs) {
                String[] keyValue = str.split("[:]");
                if (keyValue.length > 0) {
                    // For "t:a,id:7" this puts t=a and id=7. A piece with extra colons keeps only
                    // the text before its second colon. A piece without a colon yields one
                    // element, so reading index 1 throws and the catch opens the error page, after
                    // earlier pairs were already added.
                    params.put(keyValue[0], keyValue[1]);
                } else {
                    openQrErrorPage();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            openQrErrorPage();
        }
    }

    /**
     * 加载在线的医院列表
     */
    private void loadOnlineHospitals() {
        RequestParams params = new RequestParams();
        new ApiRequest("/hospitals/online", params, new HttpResponseHandler<List<YGHospital>>() {
            @Override
            public void handleData(List<YGHospital> yghospitals) {
                if (yghospitals != null && yghospitals.size() > 0) {
                    // Copied into an ArrayList, the type startCustomPay takes for the Intent
                    // extra.
                    ArrayList<YGHospital> list = new ArrayList<>();
                    list.addAll(yghospitals);
                    startCustomPay(null, list);
                } else {
                    openQrErrorPage();
                }
            }

            @Override
            public void onErrorResponse(HttpError error) {
                openQrErrorPage();
            }

            @Override
            public void showNoDataToast() {
                openQrErrorPage();
            }
        });
    }

    /**
     * 启动自定义的支付activity
     * @param hospital 医院
     * @param hospitals 医院列表
     */
    private void startCustomPay(YGHospital hospital, ArrayList<YGHospital> hospitals) {
        Intent payIntent = new Intent(activity, CustomPayActivity.class);
        payIntent.putExtra("key_title", activity.getResources().getString(R.string.nav_title_hospital_custom_pay));
        // A single hospital wins if both are given; with neither, the screen receives only its
        // title.
        if (hospital != null) {
            payIntent.putExtra("key_parcel", hospital);
        } else if(hospitals != null) {
            payIntent.putExtra("key_parcel_list", hospitals);
        }
        activity.startActivity(payIntent);
    }

    /**
     * 打开二维码错误界面
     */
    private void openQrErrorPage() {
        // Set before starting the screen so that handleScanResult sees it once a parse helper
        // returns.
        qrErrorOpened = true;
        Intent intent = new Intent(activity, QrErrorActivity.class);
        activity.startActivity(intent);
    }
}
