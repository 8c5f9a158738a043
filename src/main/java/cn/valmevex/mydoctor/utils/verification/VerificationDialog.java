/*
 * Shows a dialog with an image code, loads that image from the server, and on confirm asks the
 * server to send an SMS code, calling the caller back only when that succeeds. State for the
 * dialog lives in static fields: the image size measured before the first draw, the callback that
 * paints the image, and the VerificationData from the last image loaded, which
 * ConfirmClickListener reads. showVerificationDialog resets the size, flag and callback, measures
 * the image view once, then fetches the image. The refresh icon and the image fetch again, and the
 * confirm button hands over to ConfirmClickListener and sendSmsVerifyCode.
 */
package cn.valmevex.mydoctor.utils.verification;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.HttpURLConnection;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.ApiRequest3;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.ScreenUtil;
import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.TextBitmapUtils;

import org.json.JSONObject;

/**
 * 图形验证码
 */
public class VerificationDialog {

    /**
     * Size of the image view in pixels, 0 until measured; a size of 0 or less makes the image
     * callback skip drawing and the request leave out width and height.
     */
    static int imageWidth = 0;
    static int imageHeight = 0;
    /**
     * Last image data received as svg; ConfirmClickListener writes the user's code into it and
     * submits it. It is not cleared by showVerificationDialog, only replaced when a new svg image
     * arrives.
     */
    static VerificationData verificationData;
    /**
     * Callback that draws into the current dialog's image view; it is set to null on dismiss and
     * after a failed fetch, and fetchVerificationCode does nothing while it is null.
     */
    static ImageCallback imageCallback;
    /**
     * Guards the pre-draw listener so the view is measured and the first image fetched once per
     * dialog.
     */
    private static boolean widthMeasured = false;

    /**
     * 弹出dialog，显示图形验证码，确定后回调
     *
     * @param context         上下文
     * @param cancel          背景点击是否可以取消
     * @param codeTip         标题文字
     * @param key             手机号
     * @param confirmCallback 确定后的回调
     */
    public static void showVerificationDialog(Context context, boolean cancel, String codeTip,
                                              final String key, final ConfirmCallback confirmCallback){
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Reset for each new dialog so the pre-draw listener measures again and no callback left
        // from an earlier dialog is reused.
        widthMeasured = false;
        imageWidth = 0;
        imageHeight = 0;
        imageCallback = null;
        View layout = inflater.inflate(R.layout.d_show_verfication_code,null);
        final Dialog dialog = new Dialog(context,R.style.Translucent_NoTitle_dialog);
        dialog.show();
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(cancel);
        dialog.setCancelable(cancel);
        // Clearing the shared callback makes later calls that pass it, such as the refetch in
        // ConfirmResultCallback, return at once; a request already sent keeps its own callback.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // 释放对控件的引用
                imageCallback = null;
            }
        });
        final Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
        final Button btn_true = (Button) layout.findViewById(R.id.btn_true);
        final TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        // A null or empty tip keeps the title set in the layout.
        if(!StringUtils2.isNullOrEmpty(codeTip)){
            tv_title.setText(codeTip);
        }
        final ImageView iv_verification_code = (ImageView) layout.findViewById(R.id.iv_verification_code);
        final ImageView iv_refresh = (ImageView) layout.findViewById(R.id.iv_refresh);
        final TextView tv_error_message = (TextView) layout.findViewById(R.id.tv_error_message);

        // 获取验证码图片失败的错误提示
        final String errorMessage = context.getResources().getString(R.string.d_verification_code_get_error);
        // 得到确定后验证验证码正确性的错误提示
        final String validateError = context.getResources().getString(R.string.d_verification_code_validate_error);

        // 图形验证码控件
        iv_verification_code.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){

            @Override
            public boolean onPreDraw(){
                // 如果没有测量过宽度
                if(!isWidthMeasured()){
                    setImageWidth(iv_verification_code.getMeasuredWidth());
                    // The image is three times as wide as it is high: a measured width of 300 px
                    // gives a height of 100 px, and integer division drops the remainder, so 301
                    // also gives 100.
                    imageHeight = imageWidth / 3;
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)iv_verification_code.getLayoutParams();
                    // If the view measured 0 wide, the height is 0 too and the layout params are
                    // set back unchanged. The callback built next then skips drawing, and the
                    // request goes out without a size.
                    if(imageWidth > 0 && imageHeight > 0){
                        params.width = imageWidth;
                        params.height = imageHeight;
                    }
                    iv_verification_code.setLayoutParams(params);
                    // 生成回调
                    imageCallback = createImageCallback(iv_verification_code, imageWidth, imageHeight, tv_error_message);
                    // 获取图形验证码
                    fetchVerificationCode(key, key, imageWidth, imageHeight, errorMessage, imageCallback);
                    // Set only after the fetch has started. The listener stays registered and
                    // returns true on later passes so that drawing goes on.
                    setWidthMeasured(true);
                }
                return true;
            }
        });

        View.OnClickListener refreshCodeListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The callback is null again after a failed fetch, so it is rebuilt here with the
                // size measured earlier, which lets a tap retry after a failure.
                if (null == imageCallback) {
                    // 生成回调
                    imageCallback = createImageCallback(iv_verification_code, imageWidth, imageHeight,
                            tv_error_message);
                }
                // 获取图形验证码
                fetchVerificationCode(key, key, imageWidth, imageHeight, errorMessage, imageCallback);
            }
        };

        // 图形控件点击刷新
        iv_verification_code.setOnClickListener(refreshCodeListener);

        // The refresh icon and the image share one listener, so tapping either asks for a new
        // image.
        iv_refresh.setOnClickListener(refreshCodeListener);

        // ConfirmClickListener reads this field at click time, and ConfirmResultCallback empties
        // it after a rejected code.
        final EditText text = (EditText) layout.findViewById(R.id.et_verification_code);
        // 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // 确认按钮
        btn_true.setOnClickListener(
                new ConfirmClickListener(text,tv_error_message,context,validateError,dialog,confirmCallback,key,errorMessage));

        // The dialog is as wide as the screen less 50 dp, and its height follows the content.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // 高度自适应
        params.width = ScreenUtil.getScreenWidth() - ScreenUtil.dp2px(50);
        params.height =WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);

    }

    /**
     * The setters here return the value they store; this one records the width measured in the
     * pre-draw listener.
     */
    static int setImageWidth(int imageWidth) {
        VerificationDialog.imageWidth = imageWidth;
        return imageWidth;
    }

    /**
     * Called from the image callback only for svg images, which makes that data the one
     * ConfirmClickListener will submit.
     */
    static VerificationData setVerificationData(VerificationData verificationData) {
        VerificationDialog.verificationData = verificationData;
        return verificationData;
    }

    /**
     * Delegates to buildImageCallback. The width and height are passed by value, so a later change
     * to the static size does not reach a callback already built.
     */
    static ImageCallback createImageCallback(final ImageView iv_verification_code, final int imageWidth, final int imageHeight,
                                             final TextView tv_error_message) {
        // 生成回调
        return buildImageCallback(iv_verification_code, imageWidth,imageHeight,tv_error_message);
    }

    /**
     * Used by a failed fetch to clear the shared callback; the refresh listener then builds a new
     * one.
     */
    static ImageCallback setImageCallback(ImageCallback imageCallback) {
        VerificationDialog.imageCallback = imageCallback;
        return imageCallback;
    }

    static boolean isWidthMeasured() {
        return widthMeasured;
    }

    static boolean setWidthMeasured(boolean widthMeasured) {
        VerificationDialog.widthMeasured = widthMeasured;
        return widthMeasured;
    }

    /**
     * Each callback holds its own view, size and message view, so it draws into the dialog it was
     * built for.
     */
    private static ImageCallback buildImageCallback(final ImageView iv_verification_code, final int imageWidth,
                                                    final int imageHeight, final TextView tv_error_message) {
        return new ImageCallback() {

            @Override
            public void onSuccess(VerificationData verificationData) {
                // A size of 0 or less means the view was never measured, and the image and the
                // stored data are then left as they were.
                if ((null == iv_verification_code) || (imageWidth <= 0) || (imageHeight <= 0)) {
                    return;
                }
                // Only svg data is drawn, with its text rendered into a bitmap of exactly the
                // measured size. Any other type leaves both the image and verificationData
                // unchanged, so confirm would still send the previous data or report that none is
                // loaded.
                if("svg".equals(verificationData.type)){
                    Bitmap temp = TextBitmapUtils.createTextBitmap(imageWidth,imageHeight,verificationData.data);
                    iv_verification_code.setImageBitmap(temp);
                    // 用户点击确定时用
                    VerificationDialog.setVerificationData(verificationData);
                }
            }

            @Override
            public void onFailure(String message) {
                // With no view to show the message in, nothing happens and the callback is not
                // cleared.
                if (null == tv_error_message) {
                    return;
                }
                tv_error_message.setText(message);
                // After the message is shown, the shared callback is cleared, so a refetch from
                // ConfirmResultCallback does nothing until the user taps refresh, which rebuilds
                // it.
                tv_error_message.setVisibility(View.VISIBLE);
                // 置空
                VerificationDialog.setImageCallback(null);
            }

        };
    }

    /**
     * 获取图形验证码
     *
     * @param key           手机号
     * @param sourceKey     图形验证码来源key
     * @param imageWidth    图片宽度，大于0时随请求发送
     * @param imageHeight   图片高度，大于0时随请求发送
     * @param errorMessage  网络请求错误提示
     * @param imageCallback 回调接口
     */
    public static void fetchVerificationCode(final String key, final String sourceKey, final int imageWidth,
                                             final int imageHeight, final String errorMessage, final ImageCallback imageCallback) {
        // A dismissed dialog has cleared its callback, so there is no image left to fetch for.
        if (null == imageCallback) {
            return;
        }
        // The server always gets key, and gets width and height only when both are positive: 300
        // by 100 adds both, while 300 by 0 sends key alone.
        RequestParams requestParams = new RequestParams();
        requestParams.put("key", key);
        if (imageWidth > 0 && imageHeight > 0) {
            requestParams.put("width", imageWidth);
            requestParams.put("height", imageHeight);
        }
        // 向服务器请求图片验证码
        new ApiRequest("/verification/code", requestParams, new HttpResponseHandler() {
            @Override
            public void handleData(Object response) {
            }

            @Override
            public void onResponse(Object response) {
                // String.valueOf turns a null response into the text null. That text is not empty
                // but fails to parse as a JSON object, so it still ends in onFailure.
                String responseStr = String.valueOf(response);
                try {
                    if (StringUtils2.isNullOrEmpty(responseStr)) {
                        imageCallback.onFailure(errorMessage);
                    } else {
                        // 此处获得服务器返回的验证码信息
                        JSONObject json = new JSONObject(responseStr);
                        VerificationData verificationData = new VerificationData();
                        // The reply must hold a data object with type, data and signature strings;
                        // if any is missing, getJSONObject or getString throws and the catch below
                        // reports errorMessage.
                        JSONObject data = json.getJSONObject("data");
                        // 手机号
                        verificationData.phoneNumber = key;
                        // Callers here pass the phone key as sourceKey too, so both fields hold
                        // the same value; sourceKey is not sent with the SMS request.
                        verificationData.sourceKey = sourceKey;
                        // 类型
                        verificationData.type = data.getString("type");
                        // 图形数据
                        verificationData.data = data.getString("data");
                        // 签名
                        verificationData.signature = data.getString("signature");
                        imageCallback.onSuccess(verificationData);
                    }
                } catch (Exception exception) {
                    // An exception thrown inside onSuccess, such as one from drawing the bitmap,
                    // also lands here and is reported as a failed fetch.
                    imageCallback.onFailure(errorMessage);
                }
            }

            @Override
            public void onErrorResponse(HttpError error) {
                // All network and HTTP errors show the same local message; the reply body is not
                // read here.
                imageCallback.onFailure(errorMessage);
            }
        });
    }

    /**
     * 短信验证码验证回调
     */
    public interface SmsCallback {
        /**
         * 验证码通过
         */
        void onSuccess();

        /**
         * 验证失败
         */
        void onFailure(String errorMessage);
    }

    /**
     * 确定后回调
     */
    public interface ConfirmCallback {
        /**
         * 确定后要做的
         */
        void onConfirm();
    }

    /**
     * 图形验证码回调
     */
    public static interface ImageCallback {
        /**
         * 验证码获取成功
         */
        void onSuccess(VerificationData verificationData);

        /**
         * 验证码获取失败
         */
        void onFailure(String errorMessage);
    }

    /**
     * 短信验证
     *
     * @param verificationData 图形码数据
     * @param errorMessage     请求错误message
     * @param smsCallback      回调
     */
    public static void sendSmsVerifyCode(final VerificationData verificationData, final String errorMessage,
                                         final SmsCallback smsCallback) {
        // With null data no request is made and neither callback method is called, so the views
        // stay as they are.
        if (null != verificationData) {
            RequestParams requestParams = new RequestParams();
            // 图片验证码
            requestParams.put("code", verificationData.code);
            // 手机号
            requestParams.put("phoneNumber", verificationData.phoneNumber);
            // 图形验证码签名
            requestParams.put("signature", verificationData.signature);
            // The same parameters are passed both as RequestParams and as the map from
            // toObjectMap.
            new ApiRequest3("/auth/local/sendSMSVerifyCode", requestParams, requestParams.toObjectMap(),
                    new HttpResponseHandler() {

                        @Override
                        public void handleData(Object response) {
                        }

                        @Override
                        public void onResponse(Object response) {
                            // Any reply that reaches onResponse counts as success, whatever its
                            // body holds.
                            smsCallback.onSuccess();
                        }

                        @Override
                        public void onErrorResponse(HttpError error) {
                            String message = errorMessage;
                            // Without a network response there is no status or body to inspect, so
                            // the local message is used.
                            if (null == error || null == error.networkResponse) {
                                smsCallback.onFailure(message);
                                return;
                            }
                            // Only a 400 reply is read for a message. Its body is decoded as UTF-8
                            // JSON and its message string is shown; a body that is not JSON or has
                            // no message falls back to errorMessage.
                            if (HttpURLConnection.HTTP_BAD_REQUEST == error.networkResponse.statusCode) {
                                // 图形验证码错误
                                try {
                                    String errorResponseStr = new String(error.networkResponse.data, "UTF-8");
                                    JSONObject errorResponse = new JSONObject(errorResponseStr);
                                    message = errorResponse.getString("message");
                                    // 提示服务器返回的错误信息
                                    smsCallback.onFailure(message);
                                } catch (Exception exception) {
                                    smsCallback.onFailure(errorMessage);
                                }
                            } else {
                                // Any other status, such as 500, shows errorMessage.
                                smsCallback.onFailure(message);
                            }
                        }

                    });
        }
    }

}
