/*
 * Robolectric tests for the settings screen, the logout flow, the about screen's version check and
 * the update download. Logout is checked against stored state and against a JMessageClient session
 * that the test logs in itself before opening settings. The version tests edit the backend's
 * versions record between checks, so the same button yields the up-to-date, optional and forced
 * results. dialog() and press() wrap AlertDialog access so each step waits for the dialog and lets
 * the main looper run its button handler.
 */
package com.mideno.jiaoyu;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mideno.jiaoyu.ui.login.ActDownload;
import com.mideno.jiaoyu.ui.login.ActLogin;
import com.mideno.jiaoyu.ui.me.ActAbout;
import com.mideno.jiaoyu.ui.me.setting.ActSetting;
import com.mideno.jiaoyu.ui.notification.UpdateNotification;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.UserSession;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;
import sing.util.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (push, cache, logout) and the version check with its download. */
public class SettingsTest extends Harness {

    /** The dialog in front, once it shows. */
    private AlertDialog dialog() {
        // Both conditions are needed, because an earlier AlertDialog that has already been
        // dismissed would pass the type check alone.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click runs whatever the button handler posted, so the caller sees its
        // effects straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The push switch starts checked and toggles push_agent_statue both ways. Each get uses the
     * opposite default, so a missing key fails the check. Logout empties the token and ends the
     * chat session (no info, uid 0), yet a new chat login still succeeds. The login screen that
     * logout opens then stays open and makes no backend call, so no automatic login follows.
     */
    @Test
    public void settingsSwitchPushClearTheCacheAndLogOutForGood() {
        ActLogin login = start(ActLogin.class);
        type(login, R.id.et_phone, "13800000001");
        type(login, R.id.et_password, "123456");
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        JCoreInterface.register("keju1", "pw");
        JMessageClient.login("keju1", "pw", new BasicCallback() {
            @Override
            public void gotResult(int code, String message) {
            }
        });
        waitFor(() -> JMessageClient.getMyInfo() != null);

        ActSetting setting = start(ActSetting.class);
        CompoundButton push = setting.findViewById(R.id.sb_auto_reading);
        assertTrue(push.isChecked());
        push.performClick();
        assertEquals(false, SharedPreferencesUtil.get("push_agent_statue", true));
        push.performClick();
        assertEquals(true, SharedPreferencesUtil.get("push_agent_statue", false));

        click(setting, R.id.tv_clear);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("清理成功", toast());

        click(setting, R.id.tv_logout);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("", SharedPreferencesUtil.get("token", ""));
        assertNull(JMessageClient.getMyInfo());
        assertEquals(0, UserSession.getMyUid());
        int[] relogin = {-1};
        JMessageClient.login("keju1", "pw", new BasicCallback() {
            @Override
            public void gotResult(int code, String message) {
                relogin[0] = code;
            }
        });
        waitFor(() -> relogin[0] == 0);
        // The calls are cleared so that only requests made by the new login screen are counted.
        backend.calls.clear();
        ActLogin next = follow(setting);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(next.isFinishing());
        assertTrue(backend.calls.isEmpty());
    }

    /**
     * Rebuilding the activity while the logout question is up must leave no fragment behind, and a
     * fresh click must show the question again with its message.
     */
    @Test
    public void theLogoutQuestionGoesAwayWhenTheScreenIsRebuiltAndCanBeAskedAgain() {
        ActivityController<ActSetting> screen = Robolectric.buildActivity(ActSetting.class).setup();
        click(screen.get(), R.id.tv_logout);
        dialog();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().getSupportFragmentManager().getFragments().isEmpty());
        click(screen.get(), R.id.tv_logout);
        assertEquals("确定要退出登录吗？", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * The first check reports the app is up to date. Setting ver to 1.0.1 brings an offer whose
     * cancel is visible and only closes it. Setting fouce to 1 hides cancel, and confirming
     * finishes the about screen. The intent it started opens ActDownload, and confirming there
     * enqueues one DownloadManager request for the versioned apk under backend.url()/files.
     */
    @Test
    public void aNewerVersionOffersTheUpdateWithoutCancelWhenForcedAndDownloadsTheApk() {
        ActAbout about = start(ActAbout.class);
        click(about, R.id.tv_check_version);
        waitFor(() -> "已是最新版本".equals(toast()));

        JSONObject version = backend.db.find("versions", "sys", "1");
        version.put("ver", "1.0.1");
        click(about, R.id.tv_check_version);
        AlertDialog offer = dialog();
        assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(offer, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(about.isFinishing());

        version.put("fouce", 1);
        click(about, R.id.tv_check_version);
        AlertDialog forced = dialog();
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        press(forced, DialogInterface.BUTTON_POSITIVE);
        assertTrue(about.isFinishing());

        ActivityController<ActDownload> screen = Robolectric.buildActivity(ActDownload.class, shadowOf(about).getNextStartedActivity()).setup();
        ActDownload download = screen.get();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        DownloadManager manager = (DownloadManager) download.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals(backend.url() + "/files/exam_1.0.1.apk", shadowOf(request).getUri().toString());

        // After a restart cycle, the completion broadcast for download id 0 must start exactly one
        // install view through the file-provider authority, so the restart has not left a second
        // receiver.
        screen.pause().stop().restart().start().resume();
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
        download.sendBroadcast(done);
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("com.shouzhou.examination.fileprovider", install.getData().getAuthority());
        assertNull(shadowOf(download).getNextStartedActivity());

        // After destroy, the same broadcast must change nothing: the progress text emptied here
        // stays empty and no activity starts.
        screen.pause().stop().destroy();
        TextView progress = download.findViewById(R.id.tv_progress);
        progress.setText("");
        app().sendBroadcast(done);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", progress.getText().toString());
        assertNull(shadowOf(download).getNextStartedActivity());
    }

    @Test
    public void anUpdateDownloadThatFailsIsReported() {
        // UpdateNotification is driven directly. It is given the version through init, then a
        // listener whose downloadFail sets the flag, then startDownLoad. The failure must also
        // raise the 下载失败 toast.
        UpdateNotification update = new UpdateNotification(app(), backend.url() + "/files/exam_9.apk");
        update.init("9");
        boolean[] failed = {false};
        update.setDownloadInter(new UpdateNotification.DownloadInter() {
            public void download(int progress) {
            }

            public void downloadOver() {
            }

            public void downloadFail() {
                failed[0] = true;
            }
        });
        update.startDownLoad();
        waitFor(() -> failed[0]);
        assertEquals("下载失败", toast());
    }
}
