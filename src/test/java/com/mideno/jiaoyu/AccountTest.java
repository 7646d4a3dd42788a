/*
 * Robolectric tests that walk the account screens against the backend Harness starts for each
 * test: registering with an SMS code, resetting a forgotten password, and changing the password
 * from settings. Each test drives views by id with click and type and follows started screens with
 * follow. Codes and users are read straight from backend.db. The tests wait on toasts or finishing
 * screens, because backend answers arrive on the main looper.
 */
package com.mideno.jiaoyu;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.ui.MainActivity;
import com.mideno.jiaoyu.ui.login.ActChangePassword;
import com.mideno.jiaoyu.ui.login.ActFindPassword;
import com.mideno.jiaoyu.ui.login.ActLogin;
import com.mideno.jiaoyu.ui.me.info.ActPerfectInfo;
import com.mideno.jiaoyu.ui.me.setting.ActSetting;
import com.mideno.jiaoyu.ui.register.ActRegister;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sing.util.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, reset a forgotten password, change the password. */
public class AccountTest extends Harness {

    /** The code that the screen asked for, as the phone receives it. */
    private String sentCode(BaseActivity screen, String mobile) {
        // Waiting until the get-code button is disabled shows the request was made before the code
        // is read from the smscodes table for this mobile.
        waitFor(() -> !screen.findViewById(R.id.tv_get_code).isEnabled());
        return backend.db.find("smscodes", "mobile", mobile).getString("code");
    }

    /**
     * getNextStartedActivity removes the intent it returns, so two calls in a row check two
     * started screens in the order they were started.
     */
    private void assertStarted(BaseActivity from, Class<?> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
    }

    @Test
    public void registerLogsTheNewUserInAndOffersTheProfileAndCancelLeadsToTheMainScreen() {
        ActLogin login = start(ActLogin.class);
        click(login, R.id.tv_register);
        ActRegister register = follow(login);
        ViewPager pager = register.findViewById(R.id.view_pager);
        type(register, R.id.et_name, "王同学");
        type(register, R.id.et_phone, "13800000001");
        click(register, R.id.tv_get_code);
        // 13800000001 is a seeded user, so asking for its code is expected to show the toast
        // saying the number is already registered.
        waitFor(() -> "该手机号已注册".equals(toast()));

        type(register, R.id.et_phone, "13900000009");
        click(register, R.id.tv_get_code);
        String code = sentCode(register, "13900000009");
        // The real code with a 1 appended still lets the pager move to the password page, index 1;
        // the code is checked only on confirm, which then shows the wrong-code toast and creates
        // no user.
        type(register, R.id.et_code, code + "1");
        click(register, R.id.tv_next);
        assertEquals(1, pager.getCurrentItem());
        type(register, R.id.et_password, "abc123");
        type(register, R.id.et_password_two, "abc123");
        click(register, R.id.tv_confirm);
        waitFor(() -> "验证码错误".equals(toast()));
        assertNull(backend.db.find("users", "mobile", "13900000009"));
        // Back on the password page returns to the code page. The passwords typed earlier are
        // kept, so confirming again after entering the right code succeeds without retyping them.
        pager.getChildAt(1).findViewById(R.id.iv_back).performClick();
        type(register, R.id.et_code, code);
        click(register, R.id.tv_next);
        click(register, R.id.tv_confirm);
        waitFor(() -> pager.getCurrentItem() == 2);
        // The token the backend holds for the new user must be the one saved in preferences, and
        // the app must report itself logged in.
        assertEquals(backend.db.find("users", "mobile", "13900000009").getString("token"), SharedPreferencesUtil.get("token", ""));
        assertTrue(app().isLogin(null));

        // tv_ok is expected to start the profile screen and then the main screen, which
        // assertStarted consumes in that order. Cancelling and answering no in the dialog is
        // expected to start the main screen once more.
        click(register, R.id.tv_ok);
        assertStarted(register, ActPerfectInfo.class);
        assertStarted(register, MainActivity.class);
        click(register, R.id.tv_cancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_no).performClick();
        assertStarted(register, MainActivity.class);
    }

    @Test
    public void aForgottenPasswordIsResetWithACodeAndThenLogsIn() {
        ActLogin login = start(ActLogin.class);
        click(login, R.id.tv_right);
        ActFindPassword find = follow(login);
        type(find, R.id.et_phone, "13800000001");
        click(find, R.id.tv_get_code);
        type(find, R.id.et_code, sentCode(find, "13800000001"));
        type(find, R.id.et_password, "111111");
        type(find, R.id.et_password_two, "222222");
        click(find, R.id.tv_confirm);
        // The mismatch is caught in the app: the toast appears at once and no User.Find call
        // reaches the backend.
        assertEquals("两次输入的密码不一致", toast());
        assertFalse(backend.calls.contains("User.Find"));

        type(find, R.id.et_password_two, "111111");
        click(find, R.id.tv_confirm);
        // Success finishes the screen with a success toast; a fresh login with the new password
        // 111111 must then reach the main screen.
        waitFor(find::isFinishing);
        assertEquals("修改成功", toast());

        ActLogin again = start(ActLogin.class);
        type(again, R.id.et_phone, "13800000001");
        type(again, R.id.et_password, "111111");
        click(again, R.id.tv_login);
        waitFor(again::isFinishing);
        assertStarted(again, MainActivity.class);
    }

    @Test
    public void thePasswordIsChangedFromSettingsAndAWrongOldOneIsRefused() {
        // loginAs sets the token directly, so settings open already logged in. The seeded old
        // password is 123456, which the second attempt uses, so 000000 is refused.
        loginAs("13800000001");
        ActSetting setting = start(ActSetting.class);
        click(setting, R.id.ll_change_password);
        ActChangePassword change = follow(setting);
        type(change, R.id.et_old_password, "000000");
        type(change, R.id.et_new_password, "abcdef");
        type(change, R.id.et_new_password_again, "abcdef");
        click(change, R.id.tv_submit);
        waitFor(() -> "原密码错误".equals(toast()));
        // A refused old password leaves the screen open for another attempt.
        assertFalse(change.isFinishing());

        type(change, R.id.et_old_password, "123456");
        click(change, R.id.tv_submit);
        waitFor(change::isFinishing);
        // The new password is expected both in the backend's users row and in the app's
        // user_password preference.
        assertEquals("abcdef", backend.db.find("users", "mobile", "13800000001").getString("passwd"));
        assertEquals("abcdef", SharedPreferencesUtil.get("user_password", ""));
    }
}
