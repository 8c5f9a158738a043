/*
 * Gates navigation behind login. When the application reports a current user, it can first require
 * a bound phone number. It then posts a request to the given API path and opens the target
 * activity with the "url" read from the response's data object. Without a user it opens the login
 * screen. The application instance and the current user are cached in static fields that
 * isLoggedIn refreshes before the phone number is read.
 */
package cn.valmevex.mydoctor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valmevex.yuguolibrary.text.StringUtils2;
import com.valmevex.yuguolibrary.text.ToastUtils;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.activity.user.BindPhoneNumberActivity;
import cn.valmevex.mydoctor.activity.user.LoginActivity;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.framework.ApiRequest;
import cn.valmevex.mydoctor.framework.BaseActivity;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.framework.RequestParams;
import cn.valmevex.mydoctor.model.YGUser;

import org.json.JSONObject;

/**
 * 验证登录信息。
 */
public class LoginChecker {

    /**
     * Filled once from ValmevexApplication.getInstance and then reused. gotoLogin uses it as the
     * Intent context, so it relies on isLoggedIn having run first.
     */
    private static ValmevexApplication app;

    /**
     * Overwritten on every isLoggedIn call and read right after for the phone check, so it is only
     * current within one check.
     */
    private static YGUser currentUser;

    /**
     * 验证是否登录并启动Activity。
     *
     * @param checkBindPhoneNumber 是否验证绑定手机号
     */
    public static void checkLoginAndStart(final Context context, String url, boolean checkBindPhoneNumber, final Class<? extends BaseActivity> clazz) {
        // Delegates with no extra request params and without finishing the caller.
        checkLoginAndStart(context, url, null, checkBindPhoneNumber, false, clazz);
    }

    /**
     * context must be an Activity, because the response handler casts it. A response missing
     * "data" or "url" throws JSONException, which is caught and printed, so nothing is started.
     */
    public static void checkLoginAndStart(final Context context, String url, RequestParams params, boolean checkBindPhoneNumber, final boolean needFinishActivity, final Class<? extends BaseActivity> clazz) {
        // 登录判断
        if (isLoggedIn()) {
            // 验证绑定手机
            if (checkBindPhoneNumber && StringUtils2.isNullOrEmpty(currentUser.phoneNumber)) {
                // A null or empty phone number sends the user to binding instead of making the
                // request.
                ToastUtils.showTextResource(context, R.string.activity_please_bind_phone);
                // 跳转到手机绑定界面
                context.startActivity(new Intent(context, BindPhoneNumberActivity.class));

            } else {
                if (params == null) {
                    // ApiRequest always gets a parameter set, empty when the caller passed null.
                    params = new RequestParams();
                }

                // All response handling is in onResponse; handleData does nothing.
                new ApiRequest(url, params, new HttpResponseHandler() {
                    @Override
                    public void handleData(Object data) {

                    }

                    @Override
                    public void onResponse(Object response) {
                        try {
                            // The response is turned into text with String.valueOf and parsed,
                            // e.g. {"data":{"url":"x"}} gives goalUrl "x".
                            JSONObject object = new JSONObject(String.valueOf(response));
                            JSONObject dataObj = object.getJSONObject("data");
                            String goalUrl = dataObj.getString("url");
                            Activity activity = (Activity) context;
                            // With an empty url there is no navigation, and the caller is not
                            // finished either.
                            if (!StringUtils2.isNullOrEmpty(goalUrl)) {
                                Intent intent = new Intent(activity, clazz);
                                intent.putExtra("url", goalUrl);
                                // setFlags replaces any flags the Intent had with just the
                                // new-task flag.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                                if (needFinishActivity) {
                                    // Finishing happens after startActivity so the caller closes
                                    // behind the new screen.
                                    activity.finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        // 未登录跳转到登录
        else {
            // Reached when the application is null or has no current user.
            gotoLogin(context);
        }
    }

    /**
     * 初始化参数并判断是否已登录。
     */
    private static boolean isLoggedIn() {
        initApp();
        if (app != null) {
            currentUser = app.getCurrentUser();
            if (currentUser != null) {
                return true;
            }
        }
        return false;
    }

    private static void initApp() {
        if (app == null) {
            app = ValmevexApplication.getInstance();
        }
    }

    /**
     * 跳转到登录界面。
     */
    private static void gotoLogin(Context context) {
        // The cached application is the Intent context, while the launch goes through the caller's
        // context.
        context.startActivity(new Intent(app, LoginActivity.class));
    }
}
