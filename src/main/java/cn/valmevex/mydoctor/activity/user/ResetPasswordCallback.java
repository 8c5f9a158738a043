package cn.valmevex.mydoctor.activity.user;

import android.content.Intent;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.framework.HttpResponseHandler;
import cn.valmevex.mydoctor.model.YGUser;

import com.chinaway.framework.swordfish.network.http.HttpError;
import com.valmevex.yuguolibrary.text.ToastUtils;

/**
 * ForgetPwdCompleteActivity 重置密码请求的回调：成功后提示，带着手机号进入账号密码登录页并关闭本页；
 * 请求失败时关闭加载框，错误提示由基类弹出。
 */
class ResetPasswordCallback extends HttpResponseHandler<YGUser> {

    private final ForgetPwdCompleteActivity activity;

    ResetPasswordCallback(ForgetPwdCompleteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleData(YGUser user) {
        activity.dismissLoading();
        ToastUtils.showSuccessToast(activity, activity.getResources().getString(R.string.user_password_reset_success));

        Intent intent = new Intent(activity, AccountLoginActivity.class);
        if (user != null) {
            intent.putExtra("phoneNumber", "" + user.phoneNumber);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public void onErrorResponse(HttpError error) {
        activity.dismissLoading();
        super.onErrorResponse(error);
    }
}
