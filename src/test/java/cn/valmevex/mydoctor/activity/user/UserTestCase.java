package cn.valmevex.mydoctor.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.valmevex.mydoctor.AppTestCase;
import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.fragment.NavigationBar;
import cn.valmevex.mydoctor.framework.BaseActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the sign-in and account tests do as a user would: get the image captcha and the SMS code,
 * sign in with it.
 */
public abstract class UserTestCase extends AppTestCase {

    /**
     * Types the phone (when the field is editable), taps "get code", reads the captcha in the
     * dialog, confirms it and returns the SMS code the backend "sent".
     */
    protected String requestSmsCode(BaseSMSSendActivity activity, final String phone) throws Exception {
        if (activity.findViewById(R.id.et_phone_num).isEnabled()) {
            ((EditText) activity.findViewById(R.id.et_phone_num)).setText(phone);
        }
        final Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.tv_code).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // the captcha is asked for when the dialog is first drawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        final ImageView captcha = (ImageView) dialog.findViewById(R.id.iv_verification_code);
        waitFor(() -> captcha.getDrawable() != null);
        ((EditText) dialog.findViewById(R.id.et_verification_code)).setText(server.state().lastCaptchaCode(phone));
        dialog.findViewById(R.id.btn_true).performClick();
        waitFor(() -> server.state().lastSmsCode(phone) != null && !dialog.isShowing());
        return server.state().lastSmsCode(phone);
    }

    /** Quick login with phone and SMS code; a new account gets the no-password notice first. */
    protected void quickLogin(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent("cn.valmevex.mydoctor.intent.action.user.Login")).setup().get();
        ((EditText) login.findViewById(R.id.et_code)).setText(requestSmsCode(login, phone));
        login.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_info) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_true).performClick();
        waitFor(login::isFinishing);
        // the sign-in then reports the first-login mission; its points come in with the answer
        waitFor(() -> server.state().userByPhone(phone).score > 0);
    }

    protected static NavigationBar navigationBar(BaseActivity activity) {
        return (NavigationBar) activity.getSupportFragmentManager().findFragmentById(R.id.nav_bar);
    }
}
