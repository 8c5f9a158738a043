package cn.valmevex.mydoctor.activity.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.valmevex.mydoctor.R;
import cn.valmevex.mydoctor.application.ValmevexApplication;
import server.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * B5 forgotten password, B6 profile and nickname, B7 bound phone, B8 change password, B9 other
 * accounts, M1 host.
 */
public class AccountActivitiesTest extends UserTestCase {

    @Test
    public void profileShowsTheAccountAndANewAccountSetsItsPassword() throws Exception {
        String phone = "13700137000";
        quickLogin(phone);

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        final TextView phoneText = (TextView) info.findViewById(R.id.tv_phone_num_value);
        waitFor(() -> phoneText.getText().length() > 0);
        assertEquals("*******7000", phoneText.getText().toString());
        assertEquals("用户7000", ((TextView) info.findViewById(R.id.tv_nickname_value)).getText().toString());
        assertEquals(info.getString(R.string.user_info_choose),
                ((TextView) info.findViewById(R.id.tv_gender_value)).getText().toString());

        // no password yet: "change password" opens the screen that sets one
        info.findViewById(R.id.ll_change_pwd).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(SetPwdWithoutPasswordActivity.class.getName(), next.getComponent().getClassName());
        SetPwdWithoutPasswordActivity set = Robolectric.buildActivity(SetPwdWithoutPasswordActivity.class, next).setup().get();
        assertEquals(phone, ((EditText) set.findViewById(R.id.et_phone_num)).getText().toString());
        ((EditText) set.findViewById(R.id.et_code)).setText(requestSmsCode(set, phone));
        ((EditText) set.findViewById(R.id.et_reset_password)).setText("first111");
        set.findViewById(R.id.btn_confirm).performClick();
        waitFor(set::isFinishing);
        assertEquals("first111", server.state().userByPhone(phone).password);
        assertFalse(ValmevexApplication.getInstance().getCurrentUser().noPassword);
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        String phone = "13700137001";
        quickLogin(phone);
        server.state().userByPhone(phone).password = "first111";

        ResetPwdActivity change = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.et_old_password)).setText("wrong111");
        ((EditText) change.findViewById(R.id.et_new_password)).setText("second22");
        ((EditText) change.findViewById(R.id.et_confirm_password)).setText("second2");
        change.findViewById(R.id.btn_confirm).performClick();
        TextView error = (TextView) change.findViewById(R.id.tv_error_message);
        assertEquals(change.getString(R.string.user_login_check_pwd_inconsistent), error.getText().toString());

        ((EditText) change.findViewById(R.id.et_confirm_password)).setText("second22");
        change.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> error.getVisibility() == View.VISIBLE && "原密码错误".equals(error.getText().toString()));
        assertEquals("first111", server.state().userByPhone(phone).password);

        ((EditText) change.findViewById(R.id.et_old_password)).setText("first111");
        change.findViewById(R.id.btn_confirm).performClick();
        waitFor(change::isFinishing);
        assertEquals("second22", server.state().userByPhone(phone).password);
    }

    @Test
    public void nicknameIsSaved() throws Exception {
        String phone = "13700137002";
        quickLogin(phone);
        ChangeNameActivity name = Robolectric.buildActivity(ChangeNameActivity.class).setup().get();
        EditText edit = (EditText) name.findViewById(R.id.id_nickname_edt);
        assertEquals("用户7002", edit.getText().toString());

        name.findViewById(R.id.id_cancel_img_btn).performClick();
        navigationBar(name).getRightLabel().performClick();
        assertEquals(View.VISIBLE, name.findViewById(R.id.id_warn_tv).getVisibility());

        edit.setText("小明");
        navigationBar(name).getRightLabel().performClick();
        waitFor(name::isFinishing);
        assertEquals("小明", server.state().userByPhone(phone).nickName);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        String phone = "13700137003";
        quickLogin(phone);
        server.state().userByPhone(phone).password = "first111";

        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        ((EditText) forget.findViewById(R.id.et_code)).setText(requestSmsCode(forget, phone));
        ((EditText) forget.findViewById(R.id.et_reset_password)).setText("third333");
        forget.findViewById(R.id.btn_confirm).performClick();
        waitFor(forget::isFinishing);
        assertEquals("third333", server.state().userByPhone(phone).password);
        Intent login = shadowOf(forget).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(phone, login.getStringExtra("phoneNumber"));
    }

    @Test
    public void boundPhoneNumberIsChanged() throws Exception {
        String phone = "13700137004";
        String newPhone = "13600136000";
        quickLogin(phone);
        ChangeBindPhoneNumberActivity bind = Robolectric.buildActivity(ChangeBindPhoneNumberActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.et_code)).setText(requestSmsCode(bind, newPhone));
        bind.findViewById(R.id.btn_confirm).performClick();
        waitFor(bind::isFinishing);
        assertEquals(newPhone, ValmevexApplication.getInstance().getCurrentUser().phoneNumber);
        assertNotNull(server.state().userByPhone(newPhone));
        assertTrue(server.state().userByPhone(phone) == null);
    }

    /** The bound-platforms screen, opened from the user's info screen as the app opens it. */
    private BindOtherAccountActivity openBindOtherAccount() throws Exception {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor(() -> ((TextView) info.findViewById(R.id.tv_phone_num_value)).getText().length() > 0);
        info.findViewById(R.id.ll_other_account).performClick();
        return Robolectric.buildActivity(BindOtherAccountActivity.class,
                shadowOf(info).getNextStartedActivity()).setup().get();
    }

    @Test
    public void boundPlatformsShowAndOneIsUnbound() throws Exception {
        String phone = "13700137005";
        quickLogin(phone);
        server.state().userByPhone(phone).passports.add(new User.Passport("wx1", "wechat", "wx-open-id"));

        BindOtherAccountActivity bind = openBindOtherAccount();
        final TextView weChat = (TextView) bind.findViewById(R.id.tv_we_chat);
        assertEquals(bind.getString(R.string.bind_other_account_binded), weChat.getText().toString());
        assertEquals(bind.getString(R.string.bind_other_account_bind),
                ((TextView) bind.findViewById(R.id.tv_qq)).getText().toString());

        bind.findViewById(R.id.ll_bind_we_chat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_true).performClick();
        waitFor(() -> bind.getString(R.string.bind_other_account_bind).equals(weChat.getText().toString()));
        assertNull(server.state().userByPhone(phone).passport("wechat"));
        assertNotNull(server.state().userByPhone(phone).passport("local"));
    }

    @Test
    public void theLastBoundPlatformIsNotOfferedForUnbinding() throws Exception {
        String phone = "13700137007";
        quickLogin(phone);
        User user = server.state().userByPhone(phone);
        user.passports.remove(user.passport("local"));
        user.passports.add(new User.Passport("wx2", "wechat", "wx-open-id-2"));
        user.passports.add(new User.Passport("qq2", "qq", "qq-open-id-2"));

        BindOtherAccountActivity bind = openBindOtherAccount();
        final TextView weChat = (TextView) bind.findViewById(R.id.tv_we_chat);
        bind.findViewById(R.id.ll_bind_we_chat).performClick();
        Dialog unbind = ShadowDialog.getLatestDialog();
        unbind.findViewById(R.id.btn_true).performClick();
        waitFor(() -> bind.getString(R.string.bind_other_account_bind).equals(weChat.getText().toString()));

        // QQ is now the only way to sign in: its row offers no unbinding
        bind.findViewById(R.id.ll_bind_qq).performClick();
        assertSame(unbind, ShadowDialog.getLatestDialog());
    }

    @Test
    public void changingGenderShowsItsPointsPopUpOnce() throws Exception {
        String phone = "13700137006";
        quickLogin(phone);
        int score = server.state().userByPhone(phone).score;
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitFor(() -> ((TextView) info.findViewById(R.id.tv_phone_num_value)).getText().length() > 0);

        info.findViewById(R.id.ll_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.female).performClick();
        waitFor(() -> missionPopUps("完成任务：填写性别") == 1);
        assertEquals(score + 5, server.state().userByPhone(phone).score);

        info.findViewById(R.id.ll_gender).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.male).performClick();
        waitFor(() -> Boolean.TRUE.equals(server.state().userByPhone(phone).gender)
                && server.state().requests().stream().filter(r -> r.path.equals("/missions/sex")).count() == 2);
        Thread.sleep(300); // the mission's answer comes back
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, missionPopUps("完成任务：填写性别"));
        assertEquals(score + 5, server.state().userByPhone(phone).score);
    }

    /** The points pop-ups shown so far with that title. */
    private long missionPopUps(String title) {
        return shadowOf(app).getShownToasts().stream()
                .filter(t -> t.getView() != null && t.getView().findViewById(R.id.tv_title) != null
                        && title.equals(((TextView) t.getView().findViewById(R.id.tv_title)).getText().toString()))
                .count();
    }
}
