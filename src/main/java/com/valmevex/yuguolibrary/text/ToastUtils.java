/*
 * Shows short toasts in three ways: plain system text toasts, a custom layout with an optional
 * icon and text, and a caller-supplied view at a chosen position. Only the custom path goes
 * through the shared static currentToast: recreateToast cancels the previous one before building
 * the next, so a new custom toast replaces one still on screen, while plain, centered and view
 * toasts are never cancelled this way.
 */
package com.valmevex.yuguolibrary.text;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valmevex.yuguolibrary.R;

/**
 * Toast工具类，自定义Toast同一时间只保留一个
 */
public class ToastUtils {
    /** 服务器错误图标 */
    public static final int serverErrorIcon = R.drawable.toast_server_error;
    /** 成功图标 */
    public static final int successIcon = R.drawable.toast_success;
    /** 网络错误 */
    public static final int netFailIcon = R.drawable.toast_net_fail;
    /** 警告图标 */
    public static final int warningIcon = R.drawable.toast_warning;

    /**
     * Last toast built by recreateToast; static, so it is shared by every caller and holds its
     * context until replaced.
     */
    private static Toast currentToast = null;

    /**
     * Returns a toast with no content yet; showCustomToast sets the view before calling show().
     */
    public static Toast recreateToast(Context context) {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
        currentToast = new Toast(context);
        // 默认时间
        currentToast.setDuration(Toast.LENGTH_SHORT);
        // 默认垂直居中
        currentToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        return currentToast;
    }

    public static void showText(Context context, String text) {
        // Null or empty text is skipped silently, but the text "null" is still shown, since this
        // uses TextUtils rather than isNullOrEmpty.
        if (!TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showTextResource(Context context, int resId) {
        // resId is not checked; an unknown ID makes Resources throw NotFoundException.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showNetFailToast(Context context) {
        showCustomToast(context, netFailIcon, context.getResources().getString(R.string.toast_net_fail));
    }

    public static void showSuccessToast(Context context, String text) {
        showCustomToast(context, successIcon, text);
    }

    public static void showWarningToast(Context context, String text) {
        showCustomToast(context, warningIcon, text);
    }

    /**
     * 显示服务器错误提示
     *
     * @param context 上下文
     */
    public static void showServerErrorToast(Context context) {
        showCustomToast(context, serverErrorIcon, context.getResources().getString(R.string.toast_server_error));
    }

    /**
     * 显示自定义toast
     *
     * @param context 上下文
     * @param logoId  标志图标
     * @param text    文字内容
     */
    public static void showCustomToast(Context context, int logoId, String text) {
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_custom, null);

        LinearLayout llToast = (LinearLayout) layout.findViewById(R.id.toast_ll);
        ImageView ivLogo = (ImageView) layout.findViewById(R.id.toast_logo);
        TextView tvText = (TextView) layout.findViewById(R.id.toast_content);

        // 设置自定义Toast的大小（0.45倍屏幕宽度，按比例缩放）
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llToast.getLayoutParams();
        // Width and height both come from the screen width, making a square; +0.5f rounds to
        // nearest, so a width of 1000 gives 450.
        layoutParams.width = (int) (ScreenUtil.getScreenWidth() * 0.45f + 0.5f);
        layoutParams.height = (int) (ScreenUtil.getScreenWidth() * 0.45f + 0.5f);
        llToast.setLayoutParams(layoutParams);
        // 如果图标ID<=0，则认为没有图标，隐藏掉
        if (logoId > 0) {
            ivLogo.setImageResource(logoId);
        } else {
            ivLogo.setVisibility(View.GONE);
        }

        tvText.setText(text);
        // Created only after the layout is ready, so the previous custom toast is cancelled just
        // before this one shows.
        Toast toast = recreateToast(context);
        toast.setView(layout);
        toast.show();
    }

    /**
     * 居中提示消息
     *
     * @param context 上下文
     * @param resId   要显示提示消息资源ID
     */
    public static void showCenteredToast(Context context, int resId) {
        // IDs of zero or less are ignored with no toast, unlike showTextResource.
        if (resId <= 0) {
            return;
        }
        Toast centeredToast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        centeredToast.setGravity(Gravity.CENTER, 0, 0);
        centeredToast.show();
    }

    /**
     * 显示指定位置的view类型 Toast，默认为 Toast.LENGTH_SHORT模式
     *
     * @param context 上下文
     * @param view    要显示的view
     * @param gravity Gravity中定义的显示位置
     * @param xOffset x方向位移
     * @param yOffset y方向位移
     */
    public static void showViewToast(Context context, View view, int gravity, int xOffset,
                                     int yOffset) {
        // Not stored in currentToast, so later custom toasts do not cancel it.
        Toast newToast = new Toast(context);
        newToast.setView(view);
        newToast.setDuration(Toast.LENGTH_SHORT);
        newToast.setGravity(gravity, xOffset, yOffset);
        newToast.show();
    }
}
