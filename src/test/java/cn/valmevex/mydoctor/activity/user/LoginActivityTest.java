package cn.valmevex.mydoctor.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import cn.valmevex.mydoctor.model.YGUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B1 quick login with phone and SMS code, B4 register, B2 password login. */
public class LoginActivityTest extends UserTestCase {

    @Test
    public void quickLoginMakesTheAccountAndSavesTheSession() throws Exception {
        String phone = "13800138000";
        quickLogin(phone);

        YGUser user = ValmevexApplication.getInstance().getCurrentUser();
        assertEquals(phone, user.phoneNumber);
        assertTrue(user.noPassword);
        assertEquals(server.state().userByPhone(phone).id, user.id);
        assertEquals(user.id, server.state().userByToken(user.token).id);
    }

    @Test
    public void wrongCaptchaIsShownInTheDialogAndNoSmsGoesOut() throws Exception {
        final String phone = "13800138001";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent("cn.valmevex.mydoctor.intent.action.user.Login")).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_num)).setText(phone);
        login.findViewById(R.id.tv_code).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        final ImageView captcha = (ImageView) dialog.findViewById(R.id.iv_verification_code);
        waitFor(() -> captcha.getDrawable() != null);

        ((EditText) dialog.findViewById(R.id.et_verification_code)).setText("0000");
        dialog.findViewById(R.id.btn_true).performClick();
        final TextView error = (TextView) dialog.findViewById(R.id.tv_error_message);
        waitFor(() -> error.getVisibility() == View.VISIBLE && error.getText().toString().contains("图形验证码错误"));
        assertTrue(dialog.isShowing());
        assertNull(server.state().lastSmsCode(phone));
    }

    @Test
    public void wrongSmsCodeKeepsTheUserOnTheLoginScreen() throws Exception {
        String phone = "13800138002";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent("cn.valmevex.mydoctor.intent.action.user.Login")).setup().get();
        String code = requestSmsCode(login, phone);
        ((EditText) login.findViewById(R.id.et_code)).setText(code.equals("1234") ? "4321" : "1234");
        login.findViewById(R.id.btn_confirm).performClick();
        final TextView error = (TextView) login.findViewById(R.id.tv_error_message);
        waitFor(() -> error.getVisibility() == View.VISIBLE && error.getText().length() > 0);
        assertEquals("短信验证码错误或已失效", error.getText().toString());
        assertFalse(login.isFinishing());
        assertNull(server.state().userByPhone(phone));
    }

    @Test
    public void registerThenSignInWithThePassword() throws Exception {
        String phone = "13900139000";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.et_code)).setText(requestSmsCode(register, phone));
        ((EditText) register.findViewById(R.id.et_password)).setText("secret88");
        register.findViewById(R.id.btn_confirm).performClick();
        waitFor(register::isFinishing);
        assertEquals("secret88", server.state().userByPhone(phone).password);

        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class,
                new Intent("cn.valmevex.mydoctor.intent.action.user.AccountLogin")).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong888");
        login.findViewById(R.id.btn_confirm).performClick();
        final TextView error = (TextView) login.findViewById(R.id.tv_error_message);
        waitFor(() -> error.getVisibility() == View.VISIBLE && error.getText().length() > 0);
        assertEquals("账号或密码错误", error.getText().toString());

        ((EditText) login.findViewById(R.id.et_password)).setText("secret88");
        login.findViewById(R.id.btn_confirm).performClick();
        waitFor(login::isFinishing);
        YGUser user = ValmevexApplication.getInstance().getCurrentUser();
        assertEquals(phone, user.phoneNumber);
        assertFalse(user.noPassword);
    }

    @Test
    public void aRegisteredNumberIsOfferedTheLoginInstead() throws Exception {
        String phone = "13900139001";
        quickLogin(phone);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.et_phone_num)).setText(phone);
        register.findViewById(R.id.tv_code).performClick();
        final TextView error = (TextView) register.findViewById(R.id.tv_error_message);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(register.getString(R.string.user_register_phone_exist), error.getText().toString());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(register.getString(R.string.a_register_has_registered_context),
                ((TextView) offer.findViewById(R.id.tv_info)).getText().toString());
        // no image captcha was asked for this number
        assertNull(server.state().lastCaptchaCode(phone));
    }
}
