/*
 * Robolectric tests drive the profile screens through the Harness base class: each test logs a
 * user in, starts an activity, taps views, and checks toasts, started intents and the records kept
 * by the backend fake. The private helpers at the bottom form a chain. pick opens a picker screen,
 * finds a row by its text with find, taps it and passes the picker's result back to the caller.
 * choose waits for the latest dialog, lays it out through dialogView so its rows exist, and taps
 * one. The class has no fields, so tests share state only through the Harness and its backend.
 */
package com.mideno.jiaoyu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mideno.jiaoyu.bean.UserBean;
import com.mideno.jiaoyu.common.Constant;
import com.mideno.jiaoyu.ui.MainActivity;
import com.mideno.jiaoyu.ui.home.ActMessage;
import com.mideno.jiaoyu.ui.me.ActAbout;
import com.mideno.jiaoyu.ui.me.ActMyAccount;
import com.mideno.jiaoyu.ui.me.ActMyExam;
import com.mideno.jiaoyu.ui.me.FragMe;
import com.mideno.jiaoyu.ui.me.collected.ActCollected;
import com.mideno.jiaoyu.ui.me.help.ActHelp;
import com.mideno.jiaoyu.ui.me.info.ActChangeCert;
import com.mideno.jiaoyu.ui.me.info.ActChangeMajor;
import com.mideno.jiaoyu.ui.me.info.ActExamInfo;
import com.mideno.jiaoyu.ui.me.info.ActPerfectInfo;
import com.mideno.jiaoyu.ui.me.purchased.ActPurchased;
import com.mideno.jiaoyu.ui.me.setting.ActSetting;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab, the profile, the avatar, major and certificate changes, and the exam-info wizard. */
public class ProfileTest extends Harness {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theMeTabShowsTheUserAndOpensItsEntriesAndAsksAGuestToLogIn() {
        loginAs("13800000001");
        MainActivity main = start(MainActivity.class);
        // Waiting for the user bean makes the me tab render a loaded user and not an empty one.
        waitFor(() -> app().getUserBean() != null);
        click(main, R.id.rb_me);
        View me = null;
        // The loop keeps the view of the last FragMe among the attached fragments; if none is a
        // FragMe, me stays null and the lookups below throw.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            me = fragment instanceof FragMe ? fragment.getView() : me;
        }
        // tab is an effectively final copy of me, because the lambda below cannot capture me,
        // which the loop reassigns.
        View tab = me;
        waitFor(() -> "累计学习2小时30分钟".equals(((TextView) tab.findViewById(R.id.tv_time)).getText().toString()));
        assertEquals("张同学", ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
        assertNotNull(((ImageView) me.findViewById(R.id.iv_head)).getDrawable());

        // Each row pairs a view id with the activity it must start. getNextStartedActivity removes
        // the intent it returns, so each check sees only the intent from its own click.
        Object[][] entries = {{R.id.guanyu, ActAbout.class}, {R.id.iv_right, ActSetting.class},
                {R.id.tv_name, ActPerfectInfo.class}};
        for (Object[] entry : entries) {
            me.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        Object[][] menu = {{"我的资格证", ActMyExam.class}, {"已购内容", ActPurchased.class}, {"我的收藏", ActCollected.class},
                {"我的账户", ActMyAccount.class}, {"我的消息", ActMessage.class}, {"帮助中心", ActHelp.class}};
        for (Object[] entry : menu) {
            // Menu rows are found by their label and exactly one match must exist; the click is
            // sent to the label's parent, the row.
            ArrayList<View> shown = new ArrayList<>();
            me.findViewsWithText(shown, (String) entry[0], View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, shown.size());
            ((View) shown.get(0).getParent()).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            // Only the exam entry is checked for an extra: intent_value_a must equal
            // TYPE_CERTIFICATE, and 0 is read if it is absent.
            if (entry[1] == ActMyExam.class) {
                assertEquals(ActMyExam.TYPE_CERTIFICATE, next.getIntExtra("intent_value_a", 0));
            }
        }

        // With the app marked logged out, the same account row starts nothing and instead shows a
        // dialog that holds a tv_login view.
        app().isLogin(false);
        ((View) find(me, "我的账户").getParent()).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_login));
    }

    @Test
    public void editingTheProfileSavesEachFieldInOrderAndRefusesGapsAndDuplicates() {
        loginAs("13800000001");
        ActPerfectInfo info = start(ActPerfectInfo.class);
        waitFor(() -> "张同学".equals(text(info, R.id.et_name)));
        assertEquals("未选择", text(info, R.id.tv_education));

        click(info, R.id.ll_education);
        choose("本科");
        assertEquals("本科", text(info, R.id.tv_education));
        // No province is set yet, so the school screen finishes at once and a toast asks for the
        // province again.
        click(info, R.id.ll_exam_school);
        Activity school = follow(info);
        assertTrue(school.isFinishing());
        assertEquals("请重新选择报考省份", toast());

        // The returned province picker is searched to show that another province name is absent
        // from its list.
        Activity place = pick(info, info.findViewById(R.id.ll_province), "北京");
        assertNull(find(place.getWindow().getDecorView(), "广东"));
        pick(info, info.findViewById(R.id.ll_exam_school), "北京大学");
        pick(info, info.findViewById(R.id.ll_major), "汉语言文学");
        ((RadioButton) info.findViewById(R.id.rb_nv)).setChecked(true);
        type(info, R.id.et_age, "23");

        // The certificate chooser opens as a dialog; confirming it adds one row to
        // certificate_parent.
        click(info, R.id.ll_very);
        choose("教师资格证");
        click(ShadowDialog.getLatestDialog(), R.id.tv_confirm);
        LinearLayout certs = info.findViewById(R.id.certificate_parent);
        assertEquals(1, certs.getChildCount());
        // The new certificate row still lacks a province and a level, so saving only shows a toast
        // and the backend never receives User.EditUser.
        click(info, R.id.tv_right);
        assertEquals("请完善资格证信息", toast());
        assertFalse(backend.calls.contains("User.EditUser"));

        pick(info, certs.getChildAt(0).findViewById(R.id.ll_province), "广东");
        certs.getChildAt(0).findViewById(R.id.ll_level).performClick();
        choose("小学");
        // Adding the same certificate a second time is merged away: the toast reports one
        // duplicate removed and the row count stays at 1.
        click(info, R.id.ll_very);
        choose("教师资格证");
        click(ShadowDialog.getLatestDialog(), R.id.tv_confirm);
        assertEquals("已为你去除1个重复的资格证", toast());
        assertEquals(1, certs.getChildCount());

        click(info, R.id.tv_right);
        waitFor(info::isFinishing);
        assertEquals("修改成功", toast());

        // A fresh ActPerfectInfo loads from the backend, so every field read back here proves the
        // save round trip, including the certificate row's name, province and level.
        ActPerfectInfo again = start(ActPerfectInfo.class);
        waitFor(() -> ((LinearLayout) again.findViewById(R.id.certificate_parent)).getChildCount() == 1);
        assertEquals("本科", text(again, R.id.tv_education));
        assertEquals("北京", text(again, R.id.tv_province));
        assertEquals("北京大学", text(again, R.id.tv_exam_school));
        assertEquals("汉语言文学", text(again, R.id.tv_major));
        assertTrue(((RadioButton) again.findViewById(R.id.rb_nv)).isChecked());
        assertEquals("23", text(again, R.id.et_age));
        View cert = ((LinearLayout) again.findViewById(R.id.certificate_parent)).getChildAt(0);
        assertEquals("教师资格证", ((TextView) cert.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("广东", ((TextView) cert.findViewById(R.id.tv_province)).getText().toString());
        assertEquals("小学", ((TextView) cert.findViewById(R.id.tv_level)).getText().toString());
    }

    /**
     * NATIVE graphics mode lets Bitmap pixels, compress and decode do real work, which the size
     * and width checks below depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedAvatarIsCompressedUploadedAndSaved() throws Exception {
        loginAs("13800000001");
        // Starting MainActivity first loads the user bean into the app before the profile screen
        // opens.
        start(MainActivity.class);
        waitFor(() -> app().getUserBean() != null);
        ActPerfectInfo info = start(ActPerfectInfo.class);
        waitFor(() -> "张同学".equals(text(info, R.id.et_name)));

        // The head row opens a dialog; its tv_image choice starts an ACTION_PICK intent, and
        // returning a content Uri makes the screen start a crop intent.
        click(info, R.id.ll_head);
        click(ShadowDialog.getLatestDialog(), R.id.tv_image);
        Intent gallery = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // 1600x1600 random pixels from seed 1 compress poorly, so the JPEG written at quality 100
        // to CUT_PHOTO_PATH is large and any re-encoding comes out smaller.
        Bitmap picture = Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888);
        picture.setPixels(new Random(1).ints(1600 * 1600).toArray(), 0, 1600, 0, 0, 1600, 1600);
        File cropped = new File(Constant.CUT_PHOTO_PATH);
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The crop result carries no data intent, so the screen has to read the image from the
        // file at CUT_PHOTO_PATH.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);

        click(info, R.id.tv_right);
        waitFor(info::isFinishing);
        // The saved avatar must be a URL under the backend's /files/. The name after its last
        // slash keys the stored bytes, which must be fewer than the cropped file's bytes and
        // decode to width 800, half of the 1600 source.
        String avatar = backend.db.find("users", "id", "1").getString("avatar");
        assertTrue(avatar, avatar.startsWith(backend.url() + "/files/"));
        byte[] stored = backend.files.get(avatar.substring(avatar.lastIndexOf('/') + 1));
        assertTrue(stored.length < cropped.length());
        assertEquals(800, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
    }

    @Test
    public void changingTheEducationClearsTheFieldsAfterItAndSavingSendsIt() throws Exception {
        // User 2 starts with the education 本科, which the first wait checks.
        loginAs("13800000002");
        ActChangeMajor major = start(ActChangeMajor.class);
        waitFor(() -> "本科".equals(text(major, R.id.tv_education)));
        click(major, R.id.ll_education);
        // Choosing another education empties province, school and major; the three texts joined
        // equal "" only if all three are empty.
        choose("专科");
        assertEquals("", text(major, R.id.tv_province) + text(major, R.id.tv_exam_school) + text(major, R.id.tv_major));
        // The province was cleared, so the school row refuses to open and shows a toast.
        click(major, R.id.ll_exam_school);
        assertEquals("请先选择报考省份", toast());
        pick(major, major.findViewById(R.id.ll_province), "北京");
        pick(major, major.findViewById(R.id.ll_exam_school), "北京大学");
        pick(major, major.findViewById(R.id.ll_major), "行政管理");
        click(major, R.id.btn_ok);
        waitFor(major::isFinishing);

        // On the server the new education is stored as eid "1" with the new major name, and the
        // certificate list keeps its single entry.
        JSONObject user = backend.db.find("users", "id", "2");
        assertEquals("1", user.getString("eid"));
        assertEquals("行政管理", user.getString("mname"));
        assertEquals(1, user.getJSONArray("cert").size());
        UserBean saved = app().getUserBean();
        // The bean must carry all four new names. Writing it to an ObjectOutputStream throws
        // NotSerializableException if the bean or any field it reaches cannot be serialized.
        assertEquals("专科 北京 北京大学 行政管理", String.join(" ", saved.ename, saved.pname, saved.schoolname, saved.mname));
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(saved);
    }

    @Test
    public void changingTheCertificatesSavesTheListOnTheServer() {
        loginAs("13800000002");
        ActChangeCert change = start(ActChangeCert.class);
        LinearLayout certs = change.findViewById(R.id.certificate_parent);
        waitFor(() -> certs.getChildCount() == 1);
        // A second row is added at index 1 and given a province and a level, then tv_reduce on row
        // 0 removes the original. The saved list therefore holds only the new certificate, with
        // pid "2" and cid "5".
        click(change, R.id.btn_add_certificate);
        choose("会计从业资格证");
        click(ShadowDialog.getLatestDialog(), R.id.tv_confirm);
        pick(change, certs.getChildAt(1).findViewById(R.id.ll_province), "上海");
        certs.getChildAt(1).findViewById(R.id.ll_level).performClick();
        choose("初级");
        certs.getChildAt(0).findViewById(R.id.tv_reduce).performClick();
        click(change, R.id.btn_ok);
        waitFor(change::isFinishing);

        JSONObject cert = backend.db.find("users", "id", "2").getJSONArray("cert").getJSONObject(0);
        assertEquals(1, backend.db.find("users", "id", "2").getJSONArray("cert").size());
        assertEquals("2", cert.getString("pid"));
        assertEquals("5", cert.getString("cid"));
    }

    @Test
    public void theExamInfoWizardAsksEachFieldInOrderThenOpensTheMainScreen() {
        // With no user logged in, each tap on the button reports the first missing field in order:
        // education, then province, then major. Province cannot be opened before education is
        // chosen. Once all fields are set, the button starts MainActivity.
        ActExamInfo wizard = start(ActExamInfo.class);
        click(wizard, R.id.btn);
        assertEquals("请选择学历", toast());
        click(wizard, R.id.layout_province);
        assertEquals("请先选择报考学历", toast());
        click(wizard, R.id.layout_education);
        choose("本科");
        click(wizard, R.id.btn);
        assertEquals("请选择省份", toast());
        pick(wizard, wizard.findViewById(R.id.layout_province), "上海");
        pick(wizard, wizard.findViewById(R.id.layout_exam_shchool), "复旦大学");
        click(wizard, R.id.btn);
        assertEquals("请选择专业", toast());
        pick(wizard, wizard.findViewById(R.id.layout_major), "法学");
        click(wizard, R.id.btn);
        assertEquals(MainActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the opener, picks the named item on the screen it opens, and hands that screen's result back. */
    private Activity pick(Activity caller, View opener, String name) {
        opener.performClick();
        // peek leaves the intent queued so that follow can take it, and the kept request lets
        // receiveResult answer the exact intent the caller started.
        Intent request = shadowOf(caller).peekNextStartedActivity();
        Activity picker = follow(caller);
        // The picker's list may fill in later, so the wait lasts until the named row exists.
        waitFor(() -> find(picker.getWindow().getDecorView(), name) != null);
        find(picker.getWindow().getDecorView(), name).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // After the result is handled, the caller must show the picked name somewhere in its own
        // view tree.
        assertEquals(name, find(caller.getWindow().getDecorView(), name).getText().toString());
        return picker;
    }

    /** Taps the named row of the dialog in front, once its list is there. */
    private void choose(String name) {
        // The dialog and its rows may appear only after posted work runs, so this waits for a
        // showing dialog that contains the row.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(dialogView(), name) != null);
        find(dialogView(), name).performClick();
        // Idling the main looper for 100 ms runs delayed tasks queued by the tap, such as closing
        // the dialog, before the test goes on.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private View dialogView() {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The decor view is measured at exactly 1080 wide and at most 1920 high, then laid out, so
        // list views that create rows during layout have children for find to search.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return root;
    }

    /**
     * This overload targets a dialog, and idling the main looper afterwards runs work posted by
     * the click before the next assertion.
     */
    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A depth-first search that tests a parent before its children and returns the first TextView
     * whose whole text equals the given text, or null if none matches. Non-group views fail the
     * loop test at once and add no children.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
