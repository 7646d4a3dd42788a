/*
 * Robolectric tests for app start: the two-page guide shown only once, login by phone and
 * password, automatic login on a later start, refused logins and trial entry as a guest. Each test
 * inspects the started intent through the activity shadow and reads the saved user_id and token
 * through SharedPreferencesUtil.
 */
package com.mideno.jiaoyu;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.mideno.jiaoyu.ui.MainActivity;
import com.mideno.jiaoyu.ui.guide.ActGuide;
import com.mideno.jiaoyu.ui.login.ActLogin;

import org.junit.Test;

import sing.util.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: guide, login (by hand, automatic, refused) and the guest entry. */
public class StartTest extends Harness {

    @Test
    public void firstStartShowsTheGuideThenLoginAndLaterStartsGoStraightToLogin() {
        // The start button shows only on the second of the two guide pages, and smoothScroll false
        // switches pages at once. A second ActGuide finishes immediately and goes to login, so
        // having seen the guide is remembered.
        ActGuide guide = start(ActGuide.class);
        ViewPager pager = guide.findViewById(R.id.in_viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        View start = guide.findViewById(R.id.bt_start);
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(1, false);
        assertEquals(View.VISIBLE, start.getVisibility());
        click(guide, R.id.bt_start);
        assertTrue(guide.isFinishing());
        assertEquals(ActLogin.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        ActGuide again = start(ActGuide.class);
        assertTrue(again.isFinishing());
        assertEquals(ActLogin.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithAKnownPhoneOpensTheMainScreenAndTheNextStartLogsInByItself() {
        // Login saves user_id 1 and the user's token from the backend's users table. After
        // isLogin(false), a new ActLogin finishes by itself into MainActivity, relying on what the
        // first login saved.
        ActLogin login = start(ActLogin.class);
        type(login, R.id.et_phone, "13800000001");
        type(login, R.id.et_password, "123456");
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", SharedPreferencesUtil.get("user_id", ""));
        assertEquals(backend.db.find("users", "id", "1").getString("token"), SharedPreferencesUtil.get("token", ""));
        assertTrue(app().isLogin(null));

        app().isLogin(false);
        ActLogin next = start(ActLogin.class);
        waitFor(next::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app().isLogin(null));
    }

    @Test
    public void loginIsRefusedForAWrongPasswordAMalformedPhoneOrAnEmptyField() {
        // The login button is enabled only once both fields hold text. The 5-digit phone is
        // refused by the screen with a toast before any backend call. The wrong password reaches
        // the backend, keeps the screen open and saves no token.
        ActLogin login = start(ActLogin.class);
        TextView button = login.findViewById(R.id.tv_login);
        assertFalse(button.isEnabled());
        type(login, R.id.et_phone, "12345");
        assertFalse(button.isEnabled());
        type(login, R.id.et_password, "123456");
        assertTrue(button.isEnabled());
        click(login, R.id.tv_login);
        assertEquals("手机号格式不正确", toast());
        assertTrue(backend.calls.isEmpty());

        type(login, R.id.et_phone, "13800000001");
        type(login, R.id.et_password, "000000");
        click(login, R.id.tv_login);
        waitFor(() -> "手机号或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SharedPreferencesUtil.get("token", ""));
    }

    @Test
    public void trialEntersTheMainScreenAsAGuest() {
        // Trial starts MainActivity without logging in, and the main screen still builds its
        // five-child tab group.
        ActLogin login = start(ActLogin.class);
        click(login, R.id.tv_trial);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(app().isLogin(null));
        Activity main = start(MainActivity.class, next);
        assertEquals(5, ((android.widget.RadioGroup) main.findViewById(R.id.rg_tab)).getChildCount());
    }
}
