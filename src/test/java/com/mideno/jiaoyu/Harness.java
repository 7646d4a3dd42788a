package com.mideno.jiaoyu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import backend.Backend;
import sing.util.SharedPreferencesUtil;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh backend stand-in per test, with the app pointed at it, and
 * small helpers to drive screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected Backend backend;

    @Before
    public void startBackend() {
        // Each test gets its own backend. api_host points the app at its url, so this must run
        // before any screen starts.
        backend = Backend.start(0);
        SharedPreferencesUtil.put("api_host", backend.url());
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Starts a screen as the system would, with these extras (or none). */
    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // A null intent keeps the default launch intent; a given one is aimed at cls. setup() runs
        // the screen through create, start and resume.
        return Robolectric.buildActivity(cls, intent == null ? null : intent.setClass(app(), cls)).setup().get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    /** Starts the screen that this one asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from) {
        // The intent is taken, so the next follow sees the one started after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            fail("no screen was started by " + from.getClass().getSimpleName());
        }
        try {
            return start((Class<T>) Class.forName(next.getComponent().getClassName()), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main thread until the condition holds (answers from the backend arrive there). */
    protected void waitFor(BooleanSupplier condition) {
        // Gives up after 10 s, reporting the last toast and the backend calls made so far.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + toast() + "; calls: " + backend.calls);
            }
            // Backend answers are handled on the main thread, so each turn idles it; the 10 ms
            // sleep gives background threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle runs work that was posted together with the change that met the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected MyApplication app() {
        return MyApplication.getInstance();
    }

    /** Logs this seed user in directly on the backend and in the app, as a login would. */
    protected void loginAs(String mobile) {
        com.alibaba.fastjson.JSONObject user = backend.db.find("users", "mobile", mobile);
        // The token is set on the backend row and in preferences, e.g. "token-13800000001", so
        // requests carry a token the backend knows.
        user.put("token", "token-" + mobile);
        SharedPreferencesUtil.put("user_id", user.getString("id"));
        SharedPreferencesUtil.put("token", user.getString("token"));
        app().isLogin(true);
    }
}
