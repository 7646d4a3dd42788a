/*
 * Robolectric tests that drive the question-bank screens through their UI: library tabs, a
 * subject's paged questions and display options, page caching and study-time counting, certificate
 * pay prompts, past papers, the health-manager section, video thumbnails, hot content and guest
 * gating. Each test logs a user in with BankHarness helpers, starts or follows activities, then
 * waits on visible text or adapter counts, because answers from the test backend arrive after the
 * triggering click. Assertions read back shown texts, started intents with their extras,
 * SharedPreferences values and backend.calls, the recorded names of backend calls, so both what a
 * screen shows and what it requested are checked.
 */
package com.mideno.jiaoyu;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.jiaoyu.bean.ExercisesDateBean;
import com.mideno.jiaoyu.bean.MyStudyBean;
import com.mideno.jiaoyu.bean.UserBean;
import com.mideno.jiaoyu.ui.MainActivity;
import com.mideno.jiaoyu.ui.exam.ActConfirmOrder;
import com.mideno.jiaoyu.ui.exam.ActStartCertExam;
import com.mideno.jiaoyu.ui.exam.ActStartExam;
import com.mideno.jiaoyu.ui.health.ActHealth;
import com.mideno.jiaoyu.ui.home.ActCertExercises;
import com.mideno.jiaoyu.ui.home.ActCertExercisesList;
import com.mideno.jiaoyu.ui.home.ActExercisesList;
import com.mideno.jiaoyu.ui.home.ActHotContent;
import com.mideno.jiaoyu.ui.home.ActSelfExamExercises;
import com.mideno.jiaoyu.ui.home.ActSelfExamExercisesList;
import com.mideno.jiaoyu.ui.library.ActCertExerciseExample;
import com.mideno.jiaoyu.ui.library.ActCertExamLibrary;
import com.mideno.jiaoyu.ui.library.ActExerciseExample;
import com.mideno.jiaoyu.ui.library.ActSelfExamExample;
import com.mideno.jiaoyu.ui.library.ActSelfExamLibrary;
import com.mideno.jiaoyu.ui.library.FragLibraryNew;
import com.mideno.jiaoyu.ui.library.FragVideo;
import com.mideno.jiaoyu.ui.me.ActMyLibrary;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import sing.BaseViewHolder;
import sing.util.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Question banks, past papers, the health-manager section and hot content. */
public class QuestionBankTest extends BankHarness {

    /**
     * Self-study subjects are shown with the user and major. Certificates list the first
     * certificate's subjects only, so 会计基础 must be absent until its own certificate is tapped,
     * which proves the list is per certificate rather than merged.
     */
    @Test
    public void theLibraryTabShowsTheSelfStudySubjectsAndTheCertificatesWithTheirSubjects() {
        loginWithTwoCertificates();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_library);
        click(main, R.id.iv_self);
        ActSelfExamLibrary self = follow(main);
        waitForText(self, "中国现代文学史（00537）");
        assertTrue(texts(self).containsAll(Arrays.asList("李同学", "古代汉语（00536）", "语言学概论（00541）", "汉语言文学")));

        click(main, R.id.iv_cert);
        ActCertExamLibrary cert = follow(main);
        waitForText(cert, "教师资格证");
        assertTrue(texts(cert).containsAll(Arrays.asList("会计从业资格证", "教育知识与能力", "综合素质")));
        assertFalse(texts(cert).contains("会计基础"));
        tap(cert, "会计从业资格证");
        waitForText(cert, "会计基础");
    }

    /**
     * FragLibraryNew is hosted in a bare FragmentActivity so it can be tested without
     * MainActivity.
     */
    @Test
    public void theLibraryPageSwitchesBetweenSelfStudyAndCertificatesAndItsTitlePopUpSwitchesCertificate() {
        loginWithTwoCertificates();
        // library_page is a static field, so it is set to 0 before the fragment is added;
        // otherwise a value left by an earlier test could pick the starting tab.
        MainActivity.library_page = 0;
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragLibraryNew()).commitNow();
        waitForText(host, "中国现代文学史");
        assertEquals("汉语言文学", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());

        click(host, R.id.ll_cert);
        waitForText(host, "教育知识与能力");
        assertEquals("教师资格证", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(texts(host).contains("中国现代文学史"));
        // The title opens a popup window rather than a dialog, so its content is reached through
        // the application shadow's latest popup.
        click(host, R.id.top);
        View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
        tap(pop, "会计从业资格证");
        assertEquals("会计从业资格证", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(texts(host).contains("会计基础"));
        assertFalse(texts(host).contains("教育知识与能力"));

        // the certificates change to one while the self-study answer is still on its way
        backend.db.find("users", "id", "2").put("cert", JSON.parseArray("[{\"pid\":1,\"cid\":2}]"));
        // performClick on the self tab, with the cert tab clicked right after, leaves the
        // self-study answer arriving after the switch. The assertions require that late answer to
        // neither retitle the page nor raise a toast, and the cert list to be fetched again with
        // its one remaining certificate.
        host.findViewById(R.id.ll_self).performClick();
        click(host, R.id.ll_cert);
        waitForText(host, "教育知识与能力");
        assertEquals("教师资格证", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());
        assertNull(toast());
    }

    /**
     * The first load fills the pager with 50 questions. Reaching item 49, the last of those, loads
     * the next page, which brings the count to 55 here, and the next-topic button then moves on to
     * question 51.
     */
    @Test
    public void aSubjectShowsItsQuestionsWithAnswersPageByPageInTheChosenModeAndSize() {
        loginAs("13800000002");
        ActSelfExamLibrary library = start(ActSelfExamLibrary.class);
        waitForText(library, "古代汉语（00536）");
        tap(library, "古代汉语（00536）");
        ActSelfExamExample bank = follow(library);
        ViewPager pager = bank.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter().getCount() == 50);
        View page = bank.getWindow().getDecorView();
        assertTrue(texts(bank).containsAll(Arrays.asList("健康管理师 : 单项选择题", "1.第1题：健康管理的首要步骤是", "A.收集健康信息", "正确答案：", "A",
                "答案解析：健康管理先收集健康信息，再评估风险、制定干预。")));

        pager.setCurrentItem(49);
        waitFor(() -> pager.getAdapter().getCount() == 55);
        click(bank, R.id.tv_right_topic);
        waitForText(bank, "51.第51题：健康管理的首要步骤是");

        click(bank, R.id.iv_right);
        View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
        // Night mode and large font are both picked in the settings popup. Idling the main looper
        // lets the change reach the shown page, whose title turns white and takes the font_size_20
        // size. The stored values are exam_night true and exam_font_size 3, where the default read
        // is 1.
        pop.findViewById(R.id.iv_night).performClick();
        pop.findViewById(R.id.tv_large).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = startingWith(page, "51.");
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(bank.getResources().getDimensionPixelSize(R.dimen.font_size_20), title.getTextSize(), 0.5);
        assertEquals(true, SharedPreferencesUtil.get("exam_night", false));
        assertEquals(3, SharedPreferencesUtil.get("exam_font_size", 1));
    }

    /**
     * Fifty copies of question 1 are inserted so that later pages exist to load.
     */
    @Test
    public void theBankCachesItsPagesLoadsOnFromTheCacheCountsAPagesStudyTimeOnceAndListensWhileStarted() throws InterruptedException {
        loginAs("13800000002");
        for (int i = 0; i < 50; i++) {
            backend.db.insert("questions", (JSONObject) backend.db.find("questions", "id", "1").clone());
        }
        ActivityController<ActSelfExamExample> opened = Robolectric.buildActivity(ActSelfExamExample.class).setup();
        ActSelfExamExample first = opened.get();
        ViewPager pager = first.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter().getCount() == 50);
        // The receivers for mode_size_change1 are counted, then the activity goes through pause,
        // stop, start and resume. An equal count afterwards shows the restart does not register a
        // second receiver.
        int listening = shadowOf(app()).getReceiversForIntent(new Intent("mode_size_change1")).size();
        opened.pause().stop().start().resume();
        assertEquals(listening, shadowOf(app()).getReceiversForIntent(new Intent("mode_size_change1")).size());
        // Staying on item 1 for 3 seconds of looper time before leaving adds to total_duration.
        // Moving between items 1 and 2 again with no idle time must leave the stored total
        // unchanged.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        pager.setCurrentItem(2);
        Object counted = SharedPreferencesUtil.get("total_duration", 0L);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        assertEquals(counted, SharedPreferencesUtil.get("total_duration", 0L));

        // reopened from its one cached page, it asks for pages 2 and 3 together, then for no page past the last
        ActSelfExamExample again = start(ActSelfExamExample.class);
        ViewPager cached = again.findViewById(R.id.view_pager);
        cached.setCurrentItem(46);
        again.findViewById(R.id.tv_right_topic).performClick();
        cached.setCurrentItem(49);
        waitFor(() -> cached.getAdapter().getCount() == 105);
        cached.setCurrentItem(101);
        click(again, R.id.tv_right_topic);
        // The sleep gives a late request time to reach the backend before the calls are counted.
        // The total of three Home.getMyCertSubject calls covers both activities, so any request
        // for a page past the last would raise it.
        Thread.sleep(500);
        assertEquals(3, Collections.frequency(backend.calls, "Home.getMyCertSubject"));

        // a saved page count past the cached pages opens with the pages there are
        SharedPreferencesUtil.put("page_id27_type3", 4);
        ActSelfExamExample third = start(ActSelfExamExample.class);
        assertEquals(105, ((ViewPager) third.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    /**
     * Tapping the unpaid 会计基础 set shows the pay prompt. Confirming it opens ActConfirmOrder with
     * price 99.0, id 4 and type 3 in extras a, c and f, and no second activity follows. The paid
     * 教育知识与能力 set opens its questions at once with subject id 21.
     */
    @Test
    public void anUnpaidCertificateSetShowsThePayPromptInsteadOfItsQuestions() {
        loginWithTwoCertificates();
        ActCertExamLibrary library = start(ActCertExamLibrary.class);
        waitForText(library, "会计从业资格证");
        tap(library, "会计从业资格证");
        tap(library, "会计基础");
        confirm("该套题需要先支付");
        Intent order = started(library, ActConfirmOrder.class);
        assertEquals(99.0, order.getDoubleExtra("intent_value_a", 0), 0);
        assertEquals(4, order.getIntExtra("intent_value_c", 0));
        assertEquals(3, order.getIntExtra("intent_value_f", 0));
        assertNull(shadowOf(library).getNextStartedActivity());

        tap(library, "教育知识与能力");
        assertEquals(21, started(library, ActSelfExamExample.class).getIntExtra("intent_value_a", 0));
    }

    /**
     * The self-study path runs subject, then dated list (2019年10月 shown, 2019年4月 chosen), then the
     * paper. The cert tab of the same list screen repeats those three steps for certificate papers
     * and ends on an answer with its explanation.
     */
    @Test
    public void pastPapersGoFromSubjectToDatesToThePaperWithItsAnswers() {
        loginAs("13800000002");
        MainActivity main = start(MainActivity.class);
        tap(main.findViewById(R.id.recycler_view_home), "历年真题");
        ActExercisesList list = follow(main);
        waitForText(list, "中国现代文学史");
        tap(list, "中国现代文学史");
        ActSelfExamExercisesList dates = follow(list);
        waitForText(dates, "2019年10月");
        tap(dates, "2019年4月");
        ActExerciseExample paper = follow(dates);
        waitForText(paper, "1.“五四”新文学运动的开端是");
        assertTrue(texts(paper).containsAll(Arrays.asList("中国现代文学史 2019年4月真题", "B.《新青年》创刊", "正确答案：", "B")));

        click(list, R.id.ll_cert);
        waitForText(list, "教育知识与能力");
        tap(list, "教育知识与能力");
        ActCertExercisesList certDates = follow(list);
        waitForText(certDates, "2020年6月");
        tap(certDates, "2020年6月");
        ActCertExerciseExample certPaper = follow(certDates);
        waitForText(certPaper, "1.提出“教育即生活”的是");
        assertTrue(texts(certPaper).containsAll(Arrays.asList("A.杜威", "正确答案：", "A", "答案解析：杜威提出教育即生活。")));
    }

    /**
     * The section is reached from the rb_past tab through a sign-up dialog, and its subject list
     * comes from the health.exam call. An unpaid subject leads to an order for 199.0 with id 6.
     * Once an order with orderType 2 and otid 6 is stored and marked paid, a freshly started
     * ActHealth opens that subject's list with id 28.
     */
    @Test
    public void theHealthManagerSectionListsItsSubjectsFromTheRestPathAndAnUnpaidOnePromptsToPay() {
        loginAs("13800000002");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_past);
        waitForText(main, "健康管理师基础知识");
        tap(dialog("立即报名").getWindow().getDecorView(), "立即报名");
        ActHealth health = follow(main);
        click(health, R.id.ll_video);
        waitForText(health, "健康管理师专业技能");
        assertTrue(backend.calls.contains("health.exam"));
        tap(health, "健康管理师专业技能");
        confirm("该套题需要先支付");
        Intent order = started(health, ActConfirmOrder.class);
        assertEquals(199.0, order.getDoubleExtra("intent_value_a", 0), 0);
        assertEquals(6, order.getIntExtra("intent_value_c", 0));

        JSONObject paid = backend.db.insert("orders", new JSONObject().fluentPut("uid", "2").fluentPut("orderType", 2)
                .fluentPut("otid", "6").fluentPut("status", 0));
        backend.markPaid(paid.getString("id"));
        ActHealth again = start(ActHealth.class);
        click(again, R.id.ll_video);
        waitForText(again, "健康管理师专业技能");
        tap(again, "健康管理师专业技能");
        assertEquals(28, started(again, ActCertExercisesList.class).getIntExtra("intent_value_a", 0));
    }

    @Test
    public void aVideoThumbnailLandsOnlyOnTheRowThatStillShowsItsCourse() {
        loginAs("13800000001");
        // The first course's video URL is given a 7×3 frame, so a bitmap 7 pixels wide identifies
        // that course's thumbnail wherever it lands.
        ShadowMediaMetadataRetriever.addFrame("http://media.example/yuwen/1.mp4", new HashMap<>(), 1, Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FragVideo()).commitNow();
        RecyclerView videos = host.findViewById(R.id.recycler_view);
        waitFor(() -> videos.getAdapter().getItemCount() == 3);
        BaseViewHolder recycled = (BaseViewHolder) videos.findViewHolderForAdapterPosition(0);
        BaseViewHolder other = (BaseViewHolder) videos.findViewHolderForAdapterPosition(1);
        RecyclerView.Adapter<BaseViewHolder> adapter = (RecyclerView.Adapter<BaseViewHolder>) videos.getAdapter();
        // Binding one holder to row 0 and then row 1 starts course 0's thumbnail load for a holder
        // that has moved on. Rebinding another holder to row 0 must receive the bitmap, while the
        // moved holder must not.
        adapter.onBindViewHolder(recycled, 0);
        adapter.onBindViewHolder(recycled, 1); // the first course's row shows the second before its thumbnail is in
        adapter.onBindViewHolder(other, 0);
        waitFor(() -> ((BitmapDrawable) ((ImageView) other.getView(R.id.iv_icon)).getDrawable()).getBitmap().getWidth() == 7);
        assertFalse(((BitmapDrawable) ((ImageView) recycled.getView(R.id.iv_icon)).getDrawable()).getBitmap().getWidth() == 7);
    }

    /**
     * With intent_value_a 3, the three group headings must appear in the order 套装习题, 热门课程习题, 历年真题.
     * Each tap checks where its row leads: buying to an order for id 4, 查看 to the certificate
     * library, a paid subject to ActStartCertExam, unpaid items to the pay prompt, and a paid
     * paper to its page with cs_id 21. With value 1, self-study rows open ActStartExam for subject
     * 1 and the 2019 paper.
     */
    @Test
    public void hotContentListsItsRowsByKindAndEachKindOpensItsScreen() {
        loginAs("13800000002");
        app().setUserBean(JSON.parseObject(backend.db.find("users", "id", "2").toJSONString(), UserBean.class));
        ActHotContent cert = start(ActHotContent.class, new Intent().putExtra("intent_value_a", 3));
        waitForText(cert, "会计基础 2020年5月真题");
        List<String> shown = texts(cert);
        assertTrue(shown.indexOf("套装习题") < shown.indexOf("热门课程习题") && shown.indexOf("热门课程习题") < shown.indexOf("历年真题"));
        tap(cert, "我要购买");
        assertEquals(4, started(cert, ActConfirmOrder.class).getIntExtra("intent_value_c", 0));
        tap(cert, "查看");
        started(cert, ActCertExamLibrary.class);
        tap(cert, "教育知识与能力");
        started(cert, ActStartCertExam.class);
        tap(cert, "会计基础");
        confirm("该套题需要先支付");
        started(cert, ActConfirmOrder.class);
        tap(cert, "教育知识与能力 2020年6月真题");
        assertEquals(21, ((ExercisesDateBean) started(cert, ActCertExerciseExample.class).getSerializableExtra("intent_value_a")).cs_id);
        tap(cert, "会计基础 2020年5月真题");
        confirm("该套题需要先支付");
        started(cert, ActConfirmOrder.class);

        ActHotContent self = start(ActHotContent.class, new Intent().putExtra("intent_value_a", 1));
        waitForText(self, "中国现代文学史 2019年4月真题");
        tap(self, "中国现代文学史");
        assertEquals(1, ((MyStudyBean) started(self, ActStartExam.class).getSerializableExtra("intent_value_b")).id);
        tap(self, "中国现代文学史 2019年4月真题");
        assertEquals(2019, ((ExercisesDateBean) started(self, ActExerciseExample.class).getSerializableExtra("intent_value_a")).tyear);
    }

    /**
     * Each of the four buttons must add exactly one dialog asking the guest to log in and must
     * start no activity. After the looper idles, no health.exam call has been made.
     */
    @Test
    public void guestsAreAskedToLogInBeforeTheBankOrTheExamsOpenAndNothingIsFetchedForThem() {
        app().isLogin(false);
        MainActivity main = start(MainActivity.class);
        for (int button : new int[]{R.id.iv_self, R.id.iv_cert, R.id.btn_self_exam, R.id.btn_certificate_exam}) {
            int shown = ShadowDialog.getShownDialogs().size();
            click(main, button);
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
            assertNotNull(dialog("登录后才能使用此功能"));
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(backend.calls.contains("health.exam"));
    }

    /**
     * ActSelfExamExercises passes subject id 1 on to its dated list, and ActCertExercises passes
     * id 21. ActMyLibrary shows its title and the empty-list text once Home.getMystudySubject has
     * been called.
     */
    @Test
    public void theScreensNothingOpensStartByIntentAndShowTheirLists() {
        loginWithTwoCertificates();
        ActSelfExamExercises self = start(ActSelfExamExercises.class);
        waitForText(self, "中国现代文学史（00537）");
        assertTrue(texts(self).contains("科目真题"));
        tap(self, "中国现代文学史（00537）");
        assertEquals(1, started(self, ActSelfExamExercisesList.class).getIntExtra("intent_value_a", 0));

        ActCertExercises cert = start(ActCertExercises.class);
        waitForText(cert, "教育知识与能力");
        tap(cert, "教育知识与能力");
        assertEquals(21, started(cert, ActCertExercisesList.class).getIntExtra("intent_value_a", 0));

        ActMyLibrary mine = start(ActMyLibrary.class);
        waitFor(() -> backend.calls.contains("Home.getMystudySubject"));
        assertTrue(texts(mine).containsAll(Arrays.asList("我的题库", "暂无数据")));
    }
}
