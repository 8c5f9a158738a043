package cn.valmevex.mydoctor.activity.user;

import android.view.View;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.ApiError;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;

import com.valmevex.yuguolibrary.text.ToastUtils;

/**
 * ChangePwdActivity 修改密码请求的回调：成功后提示并关闭页面，服务器返回的错误显示在页面的错误栏里。
 */
class ChangePasswordCallback extends HttpResponseHandler<Object> {

    private final ChangePwdActivity activity;

    ChangePasswordCallback(ChangePwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleData(Object result) {
        ToastUtils.showSuccessToast(activity, activity.getResources().getString(R.string.user_change_pwd_success));
        activity.finish();
    }

    @Override
    public void showServerErrorMessage(ApiError error) {
        // 没有错误信息时保持错误栏不变
        if (error != null) {
            activity.errorLayout.setVisibility(View.VISIBLE);
            activity.errorText.setText(error.getMessage());
        }
    }
}
