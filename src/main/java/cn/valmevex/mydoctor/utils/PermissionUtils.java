/*
 * Checks network availability through the application context. checkOnlineOrWarn also shows a
 * network-failure toast when offline, while isOnline only reports the state.
 */
package cn.valmevex.mydoctor.utils;

import android.content.Context;

import cn.valmevex.mydoctor.application.ValmevexApplication;

import com.chinaway.framework.swordfish.network.NetworkUtil;
import com.valmevex.yuguolibrary.text.ToastUtils;

/**
 * 网络状态检查
 */

public class PermissionUtils {

    /**
     * Captured once at class initialization, so the application instance must exist first.
     */
    private static Context context = ValmevexApplication.getInstance();

    public static boolean checkOnlineOrWarn() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            return true;
        } else {
            ToastUtils.showNetFailToast(context);
            return false;
        }
    }

    public static boolean isOnline() {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
