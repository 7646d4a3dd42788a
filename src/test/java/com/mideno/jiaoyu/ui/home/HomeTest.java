/*
 * Robolectric tests for the home tab and the screens it leads to: courses and their episodes,
 * video and live lists, a live room with chat, headlines, messages, AI prediction, education
 * lookup and teacher-licence sets. Data comes from backend.db. Messaging goes through
 * JCoreInterface, which registers users, stores chat rooms and delivers packets. Lists are read
 * through row(), which binds a fresh view holder for a position. Started screens are read with
 * next() or follow(). waitFor polls until asynchronous loads settle.
 */
package com.mideno.jiaoyu.ui.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mideno.jiaoyu.Harness;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.bean.VideoBean;
import com.mideno.jiaoyu.ui.MainActivity;
import com.mideno.jiaoyu.ui.exam.ActConfirmOrder;
import com.mideno.jiaoyu.ui.live.ActLiving;
import com.mideno.jiaoyu.ui.live.FragLivingListNew;
import com.mideno.jiaoyu.ui.me.info.ActChangeMajor;
import com.mideno.jiaoyu.util.Utils;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.UserSession;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.protocol.proto.ChatMsgProto;
import sing.util.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, videos and live classes, headlines, messages, AI prediction, education lookup, teacher licence. */
public class HomeTest extends Harness {

    @Test
    public void homeListsTheCoursesAndEachGridEntryOpensItsScreen() {
        loginAs("13800000001");
        // A 32x18 PNG is stored through backend.store as video 1's cover. Glide later loads it
        // into the first row's icon, which the wait below checks by the drawable's type.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        backend.db.find("videos", "id", "1").put("cover", backend.store("cover1.png", png.toByteArray()));
        MainActivity main = start(MainActivity.class);
        View home = page(main, FragHome.class);
        RecyclerView courses = home.findViewById(R.id.recycler_view);
        // Three courses are listed, and only row 2 shows the tv_living badge.
        waitFor(() -> courses.getAdapter().getItemCount() == 3);
        assertEquals("大学语文精讲", text(row(courses, 0), R.id.tv_title));
        ImageView cover = row(courses, 0).findViewById(R.id.iv_icon);
        waitFor(() -> cover.getDrawable() instanceof GlideBitmapDrawable);
        assertEquals(View.VISIBLE, row(courses, 2).findViewById(R.id.tv_living).getVisibility());

        RecyclerView grid = home.findViewById(R.id.recycler_view_home);
        // The grid entries in display order, each paired with the screen it must open. The count
        // must match, and each click's intent is popped, so every iteration sees only its own.
        Class<?>[] screens = {ActAiTitle.class, ActVideo.class, ActVideoLivingList.class, ActSearchEdu.class,
                ActExercisesList.class, ActTitleNews.class};
        assertEquals(screens.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < screens.length; i++) {
            row(grid, i).performClick();
            assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
        }
    }

    @Test
    public void aPaidCoursePlaysAndSwitchesEpisodesAnUnpaidOneAsksToBuyFirstAndOneWithFewerOrNoEpisodesOpens() {
        loginAs("13800000001");
        // course() only sets an id and a placeholder name. The wait passes once the screen shows
        // the name loaded for course 3, which differs from that placeholder.
        ActVideoDetail empty = start(ActVideoDetail.class, course(3));
        waitFor(() -> "英语（二）直播课".equals(text(empty.getWindow().getDecorView(), R.id.tv_name)));
        SharedPreferencesUtil.put("ActVideoDetail2024-03-01 10:00:00", 3);
        ActVideoDetail unpaid = start(ActVideoDetail.class, course(1));
        waitFor(() -> unpaid.findViewById(R.id.ll_buy_parent).getVisibility() == View.VISIBLE);
        StandardGSYVideoPlayer player = unpaid.findViewById(R.id.detail_player);
        // For an unpaid course, the start button is off. Tapping another episode only toasts, and
        // the player keeps showing episode 1's address.
        assertFalse(player.getStartButton().isEnabled());
        row(unpaid.findViewById(R.id.recycler_view1), 1).performClick();
        assertEquals("请先购买", toast());
        assertEquals("http://media.example/yuwen/1.mp4", playing(player));
        click(unpaid, R.id.ll_buy);
        Intent order = next(unpaid);
        assertEquals(ActConfirmOrder.class.getName(), order.getComponent().getClassName());
        // The order screen gets the price 98.0 in intent_value_a, the course id 1 in
        // intent_value_c and the value 5 in intent_value_f.
        assertEquals(98.0, order.getDoubleExtra("intent_value_a", 0), 0);
        assertEquals(1, order.getIntExtra("intent_value_c", 0));
        assertEquals(5, order.getIntExtra("intent_value_f", 0));

        // A paid order of type 3 for otid "1" is what turns course 1 into a paid course when it is
        // reopened.
        JSONObject paid = new JSONObject();
        paid.put("uid", "1");
        paid.put("orderType", 3);
        paid.put("otid", "1");
        paid.put("status", 0);
        backend.markPaid(backend.db.insert("orders", paid).getString("id"));
        ActVideoDetail detail = start(ActVideoDetail.class, course(1));
        StandardGSYVideoPlayer paidPlayer = detail.findViewById(R.id.detail_player);
        waitFor(() -> "http://media.example/yuwen/1.mp4".equals(playing(paidPlayer)));
        assertTrue(paidPlayer.getStartButton().isEnabled());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_buy_parent).getVisibility());
        // After a tap on start, the button shows the pause label, so playback has begun.
        paidPlayer.getStartButton().performClick();
        assertEquals("暂停", paidPlayer.getStartButton().getText().toString());
        RecyclerView episodes = detail.findViewById(R.id.recycler_view1);
        // Tapping episode 1 switches the address to the second file and moves the selected state
        // from row 0 to row 1.
        row(episodes, 1).performClick();
        assertEquals("http://media.example/yuwen/2.mp4", playing(paidPlayer));
        assertTrue(row(episodes, 1).findViewById(R.id.tv).isSelected());
        assertFalse(row(episodes, 0).findViewById(R.id.tv).isSelected());
    }

    @Test
    public void theVideoZoneAndTheLiveListsLoadTheirItemsAndOpenTheCourseOrTheLiveRoom() {
        loginAs("13800000001");
        ActVideo zone = start(ActVideo.class);
        RecyclerView videos = zone.findViewById(R.id.recycler_view);
        waitFor(() -> videos.getAdapter().getItemCount() == 3);
        row(videos, 0).performClick();
        assertEquals(ActVideoDetail.class.getName(), next(zone).getComponent().getClassName());

        ActVideoLivingList lists = start(ActVideoLivingList.class);
        RecyclerView live = page(lists, FragLivingListNew.class).findViewById(R.id.recycler_view);
        waitFor(() -> live.getAdapter().getItemCount() == 1);
        assertEquals("英语（二）直播课", text(row(live, 0), R.id.tv_title));
        // The room exists before the tap. Logging out means the click has to log in to messaging
        // before it starts the room, which the uid check below confirms.
        long teacher = chatRoom();
        JMessageClient.logout();
        row(live, 0).performClick();
        waitFor(() -> shadowOf(lists).peekNextStartedActivity() != null);
        // The session uid must equal the uid JCoreInterface holds for the account keju1, parsed as
        // a long.
        assertEquals(Long.parseLong(JCoreInterface.get("uid", "keju1")), UserSession.getMyUid());
        RecyclerView chat = follow(lists).findViewById(R.id.recycler_view);
        // Message ids must differ so each packet counts as a new chat line. Two sends give two
        // rows, in order.
        say(teacher, 9101, "同学们好");
        say(teacher, 9102, "开始上课");
        waitFor(() -> chat.getAdapter().getItemCount() == 2);
        assertEquals("开始上课", text(row(chat, 1), R.id.tv_content));
        // ll_video selects the video page, FragVideoListNew, which lists all three courses.
        click(lists, R.id.ll_video);
        assertTrue(lists.findViewById(R.id.ll_video).isSelected());
        RecyclerView all = page(lists, FragVideoListNew.class).findViewById(R.id.recycler_view);
        waitFor(() -> all.getAdapter().getItemCount() == 3);

        // FragVideoList is hosted in a bare AppCompatActivity. It starts with 2 items, and its
        // type popup (R.id.top) has 4 entries. Picking entry 2 leaves one course and sets the
        // title.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragVideoList()).commitNow();
        RecyclerView filtered = host.findViewById(R.id.recycler_view);
        waitFor(() -> filtered.getAdapter().getItemCount() == 2);
        click(host, R.id.top);
        ViewGroup types = (ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView();
        assertEquals(4, types.getChildCount());
        types.getChildAt(2).performClick();
        assertEquals(1, filtered.getAdapter().getItemCount());
        assertEquals("教育知识与能力", text(row(filtered, 0), R.id.tv_title));
        assertEquals("视频专区(资格证)", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aLiveItemLogsIntoMessagingAndTheRoomPlaysTheStreamAndShowsTheChat() {
        loginAs("13800000001");
        long teacher = chatRoom();
        MainActivity main = start(MainActivity.class);
        RecyclerView courses = page(main, FragHome.class).findViewById(R.id.recycler_view);
        waitFor(() -> courses.getAdapter().getItemCount() == 3);
        // Row 2 is the live course. Clicking it logs into messaging before ActLiving is started.
        row(courses, 2).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(Long.parseLong(JCoreInterface.get("uid", "keju1")), UserSession.getMyUid());

        ActLiving room = follow(main);
        StandardGSYVideoPlayer player = room.findViewById(R.id.detail_player);
        // The room plays the live stream on its own; the pause label shows it started without a
        // tap.
        waitFor(() -> "rtmp://live.example/class/english2".equals(playing(player)));
        assertEquals("暂停", player.getStartButton().getText().toString());
        say(teacher, 9100, "同学们好");
        RecyclerView chat = room.findViewById(R.id.recycler_view);
        waitFor(() -> chat.getAdapter().getItemCount() == 1);
        assertEquals("同学们好", text(row(chat, 0), R.id.tv_content));
    }

    @Test
    public void headlinesListAndADetailShowsItsEncryptedHtmlDecrypted() {
        // Headlines load without logging in.
        ActTitleNews news = start(ActTitleNews.class);
        RecyclerView list = news.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("自考报名时间公布", text(row(list, 0), R.id.tv_content));
        assertEquals("2024/03/01", text(row(list, 0), R.id.tv_time));
        row(list, 0).performClick();
        ActTitleNewDetail detail = follow(news);
        WebView web = detail.findViewById(R.id.web_view);
        waitFor(() -> shadowOf(web).getLastLoadData() != null);
        // The detail's HTML arrives encrypted, and the WebView must receive the decrypted markup.
        // Utils.decrypt turns text that is not ciphertext into an empty string.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("<b>3月10日</b>"));
        assertEquals("自考报名时间公布", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("", Utils.decrypt("not encrypted"));
    }

    @Test
    public void messagesListWithTheWelcomeAndADetailWithHotMajorsLeadsToTheConsultPage() {
        loginAs("13800000001");
        ActMessage messages = start(ActMessage.class);
        RecyclerView list = messages.findViewById(R.id.recycler_view);
        // Three messages, with the registration welcome last.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("考试提醒", text(row(list, 0), R.id.tv_title));
        assertEquals("恭喜您注册成功", text(row(list, 2), R.id.tv_title));
        row(list, 1).performClick();
        ActMessageDetail detail = follow(messages);
        ViewGroup majors = detail.findViewById(R.id.flowlayout);
        waitFor(() -> "课程上新".equals(text(detail.getWindow().getDecorView(), R.id.tv_new_title)) && majors.getChildCount() == 3);
        // Opening message 1 stores isread "1" on its row.
        assertEquals("1", backend.db.find("messages", "id", "1").getString("isread"));
        // Each hot-major tag opens ActCommonWeb with the major's name in intent_value_a.
        // ActHotMarjors lists the same three tags.
        majors.getChildAt(0).performClick();
        Intent consult = next(detail);
        assertEquals(ActCommonWeb.class.getName(), consult.getComponent().getClassName());
        assertEquals("汉语言文学", consult.getStringExtra("intent_value_a"));

        ActHotMarjors hot = start(ActHotMarjors.class);
        ViewGroup tags = hot.findViewById(R.id.flowlayout);
        waitFor(() -> tags.getChildCount() == 3);
        tags.getChildAt(1).performClick();
        assertEquals("学前教育", next(hot).getStringExtra("intent_value_a"));
    }

    @Test
    public void aiPredictionAsksForTheProfileOrSavesTheSubscription() {
        loginAs("13800000001");
        // User 1's profile is incomplete, so a dialog appears, and its tv_ok leads to
        // ActChangeMajor.
        ActAiTitle incomplete = start(ActAiTitle.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_no) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请完善资料", ((TextView) dialog.findViewById(R.id.tv_hint)).getText().toString());
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals(ActChangeMajor.class.getName(), next(incomplete).getComponent().getClassName());

        // User 2's profile is complete, so the subscribe button is live. Subscribing stores ai=1,
        // and reopening shows the subscribed hint with the button off.
        loginAs("13800000002");
        ActAiTitle ai = start(ActAiTitle.class);
        TextView subscribe = ai.findViewById(R.id.tv_subscribe);
        waitFor(() -> text(ai.getWindow().getDecorView(), R.id.tv_hint).startsWith("订阅习题上架通知"));
        assertTrue(subscribe.isEnabled());
        click(ai, R.id.tv_subscribe);
        waitFor(() -> !subscribe.isEnabled());
        assertEquals(1, backend.db.find("users", "id", "2").getIntValue("ai"));
        ActAiTitle again = start(ActAiTitle.class);
        waitFor(() -> "你已订阅，请等待上架通知".equals(text(again.getWindow().getDecorView(), R.id.tv_hint)));
        assertFalse(again.findViewById(R.id.tv_subscribe).isEnabled());
    }

    @Test
    public void educationLookupSendsAndChecksTheCodeAndOpensTheLookupPage() {
        ActSearchEdu search = start(ActSearchEdu.class);
        type(search, R.id.et_phone, "13900000009");
        click(search, R.id.tv_get_code);
        waitFor(() -> "发送成功！".equals(toast()));
        String code = backend.db.find("smscodes", "mobile", "13900000009", "type", "check").getString("code");
        click(search, R.id.tv_ok);
        assertEquals("请输入验证码", toast());
        // A wrong code is chosen so it can never equal the sent one. If the stored code is
        // "000000", "111111" is typed; otherwise "000000" is.
        type(search, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(search, R.id.tv_ok);
        assertEquals("验证码不正确", toast());
        WebView web = search.findViewById(R.id.web_view);
        // After a wrong code, nothing is loaded into the WebView.
        assertNull(shadowOf(web).getLastLoadedUrl());
        type(search, R.id.et_code, code);
        click(search, R.id.tv_ok);
        // The right code hides the phone form and shows the WebView, which loads the lookup page.
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.ll_phone).getVisibility());
        assertEquals("https://www.chsi.com.cn/xlcx/lscx/query.do", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void teacherLicenceSetsListABoughtOneCannotBeChosenAndBuyOpensTheOrder() {
        ActTecherLicence guest = start(ActTecherLicence.class);
        // As a guest, right_bt opens the login dialog (tv_register) and makes no backend call.
        click(guest, R.id.right_bt);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_register) != null);
        assertTrue(backend.calls.isEmpty());

        loginAs("13800000001");
        JSONObject bought = new JSONObject();
        bought.put("uid", "1");
        bought.put("orderType", 2);
        bought.put("otid", "7");
        bought.put("status", 0);
        backend.markPaid(backend.db.insert("orders", bought).getString("id"));
        ActTecherLicence shop = start(ActTecherLicence.class);
        // The sets load asynchronously, so every poll taps right_bt again until the dialog with
        // the set list (tv_cancel) is the latest one.
        waitFor(() -> {
            shop.findViewById(R.id.right_bt).performClick();
            return ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel) != null;
        });
        RecyclerView sets = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        assertEquals(2, sets.getAdapter().getItemCount());
        View first = row(sets, 0);
        assertEquals("小学教师资格证习题", text(first, R.id.tv));
        // The bought set (otid 7) shows its tv_statue mark and its row is disabled, so a tap
        // starts nothing.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_statue).getVisibility());
        assertFalse(first.findViewById(R.id.ll_parent).isEnabled());
        first.findViewById(R.id.ll_parent).performClick();
        assertNull(shadowOf(shop).getNextStartedActivity());
        row(sets, 1).findViewById(R.id.ll_parent).performClick();
        Intent order = next(shop);
        assertEquals(ActConfirmOrder.class.getName(), order.getComponent().getClassName());
        // Buying set 2 sends the price 228.0, the value 100 (as a long), the value 8 and the value
        // 3 to ActConfirmOrder.
        assertEquals(228.0, order.getDoubleExtra("intent_value_a", 0), 0);
        assertEquals(100, order.getLongExtra("intent_value_b", 0));
        assertEquals(8, order.getIntExtra("intent_value_c", 0));
        assertEquals(3, order.getIntExtra("intent_value_f", 0));
    }

    /** The live course's chat room (9003) on the messaging stand-in, owned by a teacher whose uid this returns. */
    private static long chatRoom() {
        // register returns the teacher's uid. The room record names that uid as ownerUID, with
        // room id 9003.
        long teacher = JCoreInterface.register("teacher", "pw");
        JCoreInterface.put("chatroom", 9003, "{\"roomID\":9003,\"name\":\"英语（二）直播课\",\"ownerUID\":" + teacher + "}");
        return teacher;
    }

    /** The messaging stand-in delivers the teacher's text message to the chat room. */
    private static void say(long teacher, int msgId, String text) {
        // The packet is built as a Gson JsonObject and mapped onto ChatMsgProto.ChatMsg by field
        // name. content is itself a JSON string whose targetID "9003" matches the room from
        // chatRoom().
        JsonObject packet = new JsonObject();
        packet.addProperty("msgId", msgId);
        packet.addProperty("senderUid", teacher);
        packet.addProperty("createTime", System.currentTimeMillis());
        packet.addProperty("content", "{\"version\":1,\"targetType\":\"chatroom\",\"targetID\":\"9003\",\"fromID\":\"teacher\","
                + "\"contentTypeName\":\"text\",\"msgBody\":{\"text\":\"" + text + "\"}}");
        JCoreInterface.deliver(new Gson().fromJson(packet.toString(), ChatMsgProto.ChatMsg.class));
    }

    /**
     * Only id and name are set, and the bean travels in intent_value_a. The screen loads the rest
     * by id.
     */
    private static Intent course(int id) {
        VideoBean bean = new VideoBean();
        bean.id = id;
        bean.name = "course " + id;
        return new Intent().putExtra("intent_value_a", bean);
    }

    /** The row the list's own adapter makes and binds for this position. */
    @SuppressWarnings("unchecked")
    private static View row(RecyclerView list, int position) {
        // The view comes from a fresh holder created and bound for the position, not from a
        // laid-out child. Any position works even before layout, and click listeners set while
        // binding still fire on the returned view.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The address the stand-in player shows. */
    private static String playing(StandardGSYVideoPlayer player) {
        // Reads the player's third child as a TextView, so this depends on that child order.
        return ((TextView) player.getChildAt(2)).getText().toString();
    }

    /**
     * Returns the view of the first fragment of the given type. It may be null if the fragment has
     * no view yet. If no fragment matches, it throws AssertionError.
     */
    private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Pops the next started intent, which is null if nothing was started, so later calls do not
     * see it again.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
