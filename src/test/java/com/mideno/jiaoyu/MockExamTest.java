/*
 * Robolectric tests of the mock-exam screens, built on BankHarness. Most tests log in seed user 2
 * and walk from the main screen, or from a screen started directly, through subject lists, the
 * exam pager, the answer card, grades, review and error statistics. They check shown texts,
 * started intents and rows written to backend.db. The helpers paper() and pay() write papers and
 * paid orders straight into the backend, so later screens open without an exam being taken.
 * Answers in progress live in SharedPreferences under "type1," plus the paper id with the question
 * number appended, and several tests read or seed those keys directly.
 */
package com.mideno.jiaoyu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.jiaoyu.bean.Example;
import com.mideno.jiaoyu.bean.MyStudyBean;
import com.mideno.jiaoyu.bean.TempleBean;
import com.mideno.jiaoyu.ui.ActEmpty;
import com.mideno.jiaoyu.ui.MainActivity;
import com.mideno.jiaoyu.ui.exam.ActAnswerCard;
import com.mideno.jiaoyu.ui.exam.ActConfirmOrder;
import com.mideno.jiaoyu.ui.exam.ActErrorStatistics;
import com.mideno.jiaoyu.ui.exam.ActExamGrades;
import com.mideno.jiaoyu.ui.exam.ActExamResult;
import com.mideno.jiaoyu.ui.exam.ActExaming;
import com.mideno.jiaoyu.ui.exam.FragExamNew;
import com.mideno.jiaoyu.ui.exam.FragLookSelfExamExample;
import com.mideno.jiaoyu.ui.exam.FragSelfExamExampleStart;
import com.mideno.jiaoyu.ui.exam.ActGraduateExamList;
import com.mideno.jiaoyu.ui.exam.ActGraduateExamMultiple;
import com.mideno.jiaoyu.ui.exam.ActLookSelfExam;
import com.mideno.jiaoyu.ui.exam.ActSelfExamList;
import com.mideno.jiaoyu.ui.exam.ActSelfExamPro;
import com.mideno.jiaoyu.ui.exam.ActSelfExamPub;
import com.mideno.jiaoyu.ui.exam.ActStartCertExam;
import com.mideno.jiaoyu.ui.exam.ActStartExam;
import com.mideno.jiaoyu.ui.exam.ActSubject;
import com.mideno.jiaoyu.ui.me.ActCertExam;
import com.mideno.jiaoyu.ui.me.ActMyExam;
import com.mideno.jiaoyu.ui.me.ActSelfExam;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import backend.Backend;
import sing.util.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mock exams: choosing a subject, taking the exam, handing in, grades, review and my exams. */
public class MockExamTest extends BankHarness {

    @Test
    public void startingAnExamNeedsACompleteProfileAndAChosenSubjectThenOpensItsQuestions() {
        loginAs("13800000002");
        JSONObject user = backend.db.find("users", "id", "2");
        // Blanking pname leaves the profile incomplete, so starting an exam is expected to show
        // the complete-profile dialog and start no screen.
        user.put("pname", "");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rb_exam);
        click(main, R.id.btn_self_exam);
        ActSelfExamList incomplete = follow(main);
        waitForText(incomplete, "中国现代文学史（00537）");
        beside(incomplete, "中国现代文学史（00537）", R.id.rb_test).performClick();
        tap(incomplete, "开始考试");
        assertNotNull(dialog("请完善资料"));
        assertNull(shadowOf(incomplete).getNextStartedActivity());

        // With pname filled in, the list is opened afresh. Tapping start before a subject is
        // chosen only shows the choose-a-subject toast.
        user.put("pname", "北京");
        click(main, R.id.btn_self_exam);
        ActSelfExamList list = follow(main);
        waitForText(list, "中国现代文学史（00537）");
        tap(list, "开始考试");
        assertEquals("请选择要考试的科目", toast());
        beside(list, "中国现代文学史（00537）", R.id.rb_test).performClick();
        tap(list, "开始考试");
        ActStartExam start = follow(list);
        // Submitting finishes the start screen, which then started the exam; the exam shows
        // question 1 with the subject name and its options.
        click(start, R.id.btn_submit);
        waitFor(start::isFinishing);
        ActExaming exam = follow(start);
        waitForText(exam, "1.鲁迅的第一篇白话小说是");
        assertTrue(texts(exam).containsAll(Arrays.asList("中国现代文学史", "A.《狂人日记》", "B.《阿Q正传》")));

        // The certificate path repeats the same steps through its own list and start screen,
        // ending on that exam's first question.
        click(main, R.id.btn_certificate_exam);
        ActGraduateExamList certs = follow(main);
        waitForText(certs, "综合素质");
        beside(certs, "综合素质", R.id.tv_test).performClick();
        tap(certs, "开始考试");
        ActStartCertExam startCert = follow(certs);
        click(startCert, R.id.btn_submit);
        waitFor(startCert::isFinishing);
        ActExaming certExam = follow(startCert);
        waitForText(certExam, "1.教师职业道德的核心是");
    }

    /** The start screen of this self-study subject, as the subject list opens it, after "start". */
    private ActStartExam startScreen(int id, String name) {
        // The profile map, sent as intent_value_a, holds each listed key with an empty value; the
        // MyStudyBean with this id and name is sent as intent_value_b.
        HashMap<String, String> profile = new HashMap<>();
        for (String key : new String[]{"age", "major", "nickname", "school", "avatar", "edu", "gender", "province"}) {
            profile.put(key, "");
        }
        MyStudyBean subject = new MyStudyBean();
        subject.id = id;
        subject.name = name;
        ActStartExam start = start(ActStartExam.class, new Intent().putExtra("intent_value_a", profile).putExtra("intent_value_b", subject));
        // Submitting here means callers only wait for the outcome: either the screen finishing or
        // a toast.
        click(start, R.id.btn_submit);
        return start;
    }

    /** Opens the self-study exam of 中国现代文学史. */
    private ActExaming startExam() {
        // Subject id 1 matches the sid that paper() uses, whose questions are 56 to 59.
        ActStartExam start = startScreen(1, "中国现代文学史");
        waitFor(start::isFinishing);
        ActExaming exam = follow(start);
        waitForText(exam, "1.鲁迅的第一篇白话小说是");
        return exam;
    }

    /** Opens the answer card, taps there, and hands its answer back to the exam. */
    private void answerCard(ActExaming exam, String tap) {
        // The card is started for a result, so the test builds it from the recorded request, taps
        // there, and passes its result code and intent back to the exam with receiveResult. It
        // then idles the main looper so the exam handles that result.
        click(exam, R.id.tv_answer_card);
        Intent request = shadowOf(exam).getNextStartedActivityForResult().intent;
        ActAnswerCard card = start(ActAnswerCard.class, request);
        tap(card, tap);
        // Every tap used with this helper is expected to close the card at once.
        assertTrue(card.isFinishing());
        shadowOf(exam).receiveResult(request, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answersAreKeptThroughTheAnswerCardAndHandedInAndTheResultOffersToPayForTheScore() {
        loginAs("13800000002");
        ActExaming exam = startExam();
        ViewPager pager = exam.findViewById(R.id.view_pager);
        // Tapping an option of a single-choice question advances the pager by one page: 0 to 1,
        // then 1 to 2.
        tap(exam, "A.《狂人日记》");
        assertEquals(1, pager.getCurrentItem());
        tap(exam, "A.徐志摩");
        assertEquals(2, pager.getCurrentItem());
        // The third question takes two options and stays on page 2, so it is handed in as AB.
        tap(exam, "A.《家》");
        tap(exam, "B.《春》");
        assertEquals(2, pager.getCurrentItem());

        // Tapping 4 on the card jumps to the fourth question, index 3, whose answer is typed text.
        answerCard(exam, "4");
        assertEquals(3, pager.getCurrentItem());
        type(exam, R.id.et_content, "为人生而艺术");
        // Handing in from the card finishes the exam; the paper row then holds isfinish 1 and each
        // answer keyed by question id.
        answerCard(exam, "交卷");
        waitFor(exam::isFinishing);

        JSONObject paper = backend.db.find("papers", "uid", "2");
        assertEquals(1, paper.getIntValue("isfinish"));
        assertEquals(JSON.parseObject("{\"56\":\"A\",\"57\":\"A\",\"58\":\"AB\",\"59\":\"为人生而艺术\"}"), paper.getJSONObject("useranswer"));
        ActExamResult result = follow(exam);
        // The result screen offers the score for ￥9.9. Paying starts the order screen with the
        // paper id as intent_value_c and 1 as intent_value_f.
        assertTrue(texts(result).containsAll(Arrays.asList("￥9.9", "付费查看")));
        tap(result, "付费查看");
        Intent order = started(result, ActConfirmOrder.class);
        assertEquals(paper.getIntValue("id"), order.getIntExtra("intent_value_c", 0));
        assertEquals(1, order.getIntExtra("intent_value_f", 0));
    }

    /** A self-study paper of 中国现代文学史 made for user 2, handed in with these answers (or none). */
    private JSONObject paper(String answers, int isfinish) {
        // Writes a paper row directly. With null answers the useranswer field is left out
        // entirely, which is how the tests make an unanswered paper.
        JSONObject paper = new JSONObject().fluentPut("uid", "2").fluentPut("kind", "study").fluentPut("sid", "1")
                .fluentPut("subject", "中国现代文学史").fluentPut("qids", JSON.parseArray("[\"56\",\"57\",\"58\",\"59\"]"))
                .fluentPut("isfinish", isfinish).fluentPut("created", "2024-05-01 10:00:00");
        return backend.db.insert("papers", answers == null ? paper : paper.fluentPut("useranswer", JSON.parseObject(answers)));
    }

    private void pay(JSONObject paper) {
        // Inserts an order of orderType 1 for the paper with status 0 and has the backend mark it
        // paid, so the grade screens treat the paper as bought.
        JSONObject order = backend.db.insert("orders", new JSONObject().fluentPut("uid", "2").fluentPut("orderType", 1)
                .fluentPut("otid", paper.getString("id")).fluentPut("status", 0));
        backend.markPaid(order.getString("id"));
    }

    @Test
    public void aPaidExamShowsItsScoreTheAnswersAgainstTheRightOnesAndTheWrongOnes() {
        loginAs("13800000002");
        // Three answers for four questions; the grades screen is expected to show a score of 5.
        pay(paper("{\"56\":\"A\",\"57\":\"A\",\"58\":\"AB\"}", 1));
        ActMyExam mine = start(ActMyExam.class, new Intent().putExtra("intent_value_a", ActMyExam.TYPE_SELF));
        click(mine, R.id.tv_my_examination);
        ActSelfExam exams = follow(mine);
        waitForText(exams, "查看试卷");
        tap(exams, "查看试卷");
        ActExamGrades grades = follow(exams);
        waitFor(() -> "5".equals(((TextView) grades.findViewById(R.id.tv_score)).getText().toString()));

        click(grades, R.id.tv_answers_parse);
        ActLookSelfExam review = follow(grades);
        ViewPager pager = review.findViewById(R.id.view_pager);
        // The review pager fills in the background, so the test waits for all four pages before
        // checking the first question's correct answer.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        waitForText(review, "正确答案：A");
        assertTrue(((RadioButton) withText(review.getWindow().getDecorView(), "A.《狂人日记》")).isChecked());
        pager.setCurrentItem(1);
        waitForText(review, "正确答案：B");
        // The user's choice A is shown checked although the correct answer is B, and B stays
        // unchecked.
        assertTrue(((RadioButton) withText(review.getWindow().getDecorView(), "A.徐志摩")).isChecked());
        assertFalse(((RadioButton) withText(review.getWindow().getDecorView(), "B.郭沫若")).isChecked());

        click(grades, R.id.tv_error_statistics);
        ActErrorStatistics errors = follow(grades);
        // Error statistics are expected to count 2 questions with 1 right, 50%, under single
        // choice, listing question numbers 1 and 2.
        assertTrue(texts(errors).containsAll(Arrays.asList("2道", "50%", "共2道题 您答对了1道", "单选题", "1", "2")));
        // Question 2, answered wrong, is drawn in main_color_red.
        TextView wrong = (TextView) withText(errors.getWindow().getDecorView(), "2");
        assertEquals(errors.getResources().getColor(R.color.main_color_red), wrong.getCurrentTextColor());

        // A paid paper with no answers shows a score of 0; opening its error statistics only shows
        // the no-answer toast and starts nothing.
        JSONObject blank = paper(null, 1);
        pay(blank);
        ActExamGrades none = start(ActExamGrades.class, new Intent().putExtra("intent_value_a", "中国现代文学史")
                .putExtra("intent_value_b", blank.getIntValue("id")).putExtra("intent_value_c", 1));
        waitFor(() -> "0".equals(((TextView) none.findViewById(R.id.tv_score)).getText().toString()));
        click(none, R.id.tv_error_statistics);
        assertEquals("没有答案", toast());
        assertNull(shadowOf(none).getNextStartedActivity());
    }

    @Test
    public void myExamsListTheExamsWithTheirProgressAndContinueAnUnfinishedOneAtItsAnswers() {
        loginAs("13800000002");
        ActMyExam mine = start(ActMyExam.class, new Intent().putExtra("intent_value_a", ActMyExam.TYPE_SELF));
        click(mine, R.id.tv_my_examination);
        ActSelfExam none = follow(mine);
        // With no papers yet, the list is expected to show its no-data view.
        waitFor(() -> none.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);

        JSONObject open = paper(null, 0);
        // Seeds progress as the exam would: the paper's entry holds 2 and the entry for question 2
        // holds B. The list is expected to read 4 questions, 50% and 2 completed, and continuing
        // should open page index 1 with B checked.
        SharedPreferencesUtil.put("type1," + open.getString("id"), 2);
        SharedPreferencesUtil.put("type1," + open.getString("id") + "2", "B");
        click(mine, R.id.tv_my_examination);
        ActSelfExam exams = follow(mine);
        waitForText(exams, "继续做题");
        assertTrue(texts(exams).containsAll(Arrays.asList("中国现代文学史", "共4题", "当前进度50%", "已完成2")));
        tap(exams, "继续做题");
        // Continuing starts the exam only after a backend answer arrives, so the test waits for
        // the started intent before following it.
        waitFor(() -> shadowOf(exams).peekNextStartedActivity() != null);
        ActExaming exam = follow(exams);
        ViewPager pager = exam.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        waitForText(exam, "2.《女神》的作者是");
        assertTrue(((RadioButton) withText(exam.getWindow().getDecorView(), "B.郭沫若")).isChecked());

        // A finished certificate paper of two questions is expected to appear at 100% with a buy
        // action in the certificate list.
        backend.db.insert("papers", new JSONObject().fluentPut("uid", "2").fluentPut("kind", "cert").fluentPut("sid", "22")
                .fluentPut("subject", "综合素质").fluentPut("qids", JSON.parseArray("[\"66\",\"67\"]")).fluentPut("isfinish", 1));
        MainActivity main = start(MainActivity.class);
        tap(main, "我的资格证");
        ActMyExam certs = follow(main);
        click(certs, R.id.tv_my_examination);
        ActCertExam certExams = follow(certs);
        waitForText(certExams, "综合素质");
        assertTrue(texts(certExams).containsAll(Arrays.asList("共2题", "当前进度100%", "购买")));

        // The graduate type opens an empty placeholder screen titled my mock exams instead of a
        // list.
        ActMyExam graduate = start(ActMyExam.class, new Intent().putExtra("intent_value_a", ActMyExam.TYPE_GRADUATE));
        click(graduate, R.id.tv_my_examination);
        ActEmpty empty = follow(graduate);
        assertTrue(texts(empty).containsAll(Arrays.asList("我的模拟考试", "暂无数据")));
    }

    @Test
    public void theStaticScreensShowTheirContent() {
        ActSelfExamPub pub = start(ActSelfExamPub.class);
        assertTrue(texts(pub).containsAll(Arrays.asList("自考公共课", "中国近代史", "马哲", "英语")));
        ActGraduateExamMultiple multiple = start(ActGraduateExamMultiple.class);
        assertTrue(texts(multiple).containsAll(Arrays.asList("考研综合", "逻辑", "数学", "写作")));

        ActSelfExamPro pro = start(ActSelfExamPro.class);
        assertTrue(texts(pro).containsAll(Arrays.asList("自考专业课", "模拟数据0", "2个专业")));
        // Tapping a major opens a drawer list; one second of main-looper time lets delayed work
        // run before the fourth row, index 3, is read.
        tap(pro, "模拟数据1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView drawer = pro.findViewById(R.id.recycler_view1);
        assertEquals("模拟数据1:3", ((TextView) drawer.getChildAt(3)).getText().toString());
        drawer.getChildAt(3).performClick();
        ActSubject subject = follow(pro);
        // The subject screen receives the tapped TempleBean as intent_value_a and lists its
        // exercises.
        assertEquals("模拟数据1:3", ((TempleBean) subject.getIntent().getSerializableExtra("intent_value_a")).name);
        assertTrue(texts(subject).containsAll(Arrays.asList("科目习题", "微观经济学习题", "共12道题", "国际结算")));
    }

    @Test
    public void aHandedInExamStaysLockedUntilPaidAndASubjectWithoutQuestionsMakesNoPaper() {
        loginAs("13800000002");
        JSONObject paper = paper("{\"56\":\"A\"}", 1);
        ActExamGrades grades = start(ActExamGrades.class, new Intent().putExtra("intent_value_a", "中国现代文学史")
                .putExtra("intent_value_b", paper.getIntValue("id")).putExtra("intent_value_c", 1));
        // An unpaid handed-in paper shows the buy-first toast and leaves the score empty.
        waitFor(() -> "请先购买".equals(toast()));
        assertEquals("", ((TextView) grades.findViewById(R.id.tv_score)).getText().toString());
        ActSelfExam exams = start(ActSelfExam.class);
        waitForText(exams, "购买");
        tap(exams, "购买");
        Intent order = started(exams, ActConfirmOrder.class);
        assertEquals(paper.getIntValue("id"), order.getIntExtra("intent_value_c", 0));
        // Buying from the exam list passes the paper id and the price 9.9 to the order screen.
        assertEquals(9.9, order.getDoubleExtra("intent_value_a", 0), 0);

        // Subject 3 has no questions: submitting shows the no-questions toast, keeps the start
        // screen open and adds no paper, so user 2 still has only the paper made above.
        ActStartExam start = startScreen(3, "语言学概论");
        waitFor(() -> "没有试题".equals(toast()));
        assertFalse(start.isFinishing());
        assertEquals(1, backend.db.where("papers", "uid", "2").size());
    }

    @Test
    public void theExamFollowsItsSettingsAndStartingAgainClearsTheAnswers() {
        loginAs("13800000002");
        // With exam_auto_skip off, choosing a single-choice option leaves the pager on page 0.
        SharedPreferencesUtil.put("exam_auto_skip", false);
        ActExaming exam = startExam();
        ViewPager pager = exam.findViewById(R.id.view_pager);
        tap(exam, "B.《阿Q正传》");
        assertEquals(0, pager.getCurrentItem());
        click(exam, R.id.iv_right);
        // The settings popup is expected to show its third section, and switching night mode on
        // turns the question text white.
        View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, pop.findViewById(R.id.parent3).getVisibility());
        pop.findViewById(R.id.iv_night).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.WHITE, startingWith(exam.getWindow().getDecorView(), "1.鲁迅").getCurrentTextColor());

        // The paper startExam created is user 2's only one, so its id builds the answer key. key +
        // 1 concatenates to the entry for question 1.
        String key = "type1," + backend.db.find("papers", "uid", "2").getString("id");
        assertEquals("B", SharedPreferencesUtil.get(key + 1, ""));
        // Starting again from the card empties the stored answer and unchecks the option on
        // screen.
        answerCard(exam, "重新做题");
        assertEquals("", SharedPreferencesUtil.get(key + 1, ""));
        assertFalse(((RadioButton) withText(exam.getWindow().getDecorView(), "B.《阿Q正传》")).isChecked());
    }

    @Test
    public void aMultipleChoiceClearedByStartingAgainKeepsOnlyWhatIsChosenAfter() {
        loginAs("13800000002");
        // Setting etype 2 on question 56 is expected to let both taps stay on the question and
        // accumulate as AB.
        backend.db.find("questions", "id", "56").put("etype", 2);
        ActExaming exam = startExam();
        tap(exam, "A.《狂人日记》");
        tap(exam, "B.《阿Q正传》");
        String key = "type1," + backend.db.find("papers", "uid", "2").getString("id");
        assertEquals("AB", SharedPreferencesUtil.get(key + 1, ""));
        // After starting again only C is stored, so no earlier choice carries into the new answer.
        answerCard(exam, "重新做题");
        tap(exam, "C.《孔乙己》");
        assertEquals("C", SharedPreferencesUtil.get(key + 1, ""));
    }

    @Test
    public void theExamTabReadsEachAnswerAsTheTabThatAskedAndAShorterCertificateListShowsItsFirst() throws Exception {
        loginWithTwoCertificates();
        // The static exam_page is reset to 0 so the tab first loads the self-study page, whose
        // backend call the loop below waits for.
        MainActivity.exam_page = 0;
        FragExamNew tab = new FragExamNew();
        FragmentActivity host = page(tab).get();
        // the self-study answer is back but not yet handled when the certificate tab is chosen
        for (int i = 0; i < 500 && !backend.calls.contains("Exam.GetMystudyExam"); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        host.findViewById(R.id.ll_cert).performClick();
        waitForText(host, "教育知识与能力");
        // No toast may appear: the late self-study answer must not be treated as an answer to the
        // certificate tab.
        assertNull(toast());
        click(host, R.id.top);
        // The title popup switches to the second, paid certificate, whose subject list must then
        // show.
        tap(shadowOf(app()).getLatestPopupWindow().getContentView(), "会计从业资格证");
        waitForText(host, "会计基础");

        // The profile is cut to one certificate and request code 1000 is replayed. The tab is
        // expected to reload and fall back to its first certificate, the teacher's.
        backend.db.find("users", "id", "2").put("cert", JSON.parseArray("[{\"pid\":1,\"cid\":2}]"));
        tab.onActivityResult(1000, Activity.RESULT_OK, null);
        waitForText(host, "教育知识与能力");
        assertEquals("教师资格证", ((TextView) host.findViewById(R.id.tv_title)).getText().toString());
    }

    /** Shows this page alone in a screen of its own. */
    private ActivityController<FragmentActivity> page(Fragment page) {
        // Hosts the fragment in a bare FragmentActivity and commits with commitNow, so its views
        // exist when this returns.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return host;
    }

    /** A question as the backend sends it, with these texts encrypted as there. */
    private static Example example(int etype, JSONObject content, String answer) {
        // The content is serialised to a JSON string and analyses is an empty object; callers pass
        // any shown texts through Backend.encrypt first.
        Example example = new Example();
        example.etype = etype;
        example.content = content.toJSONString();
        example.answer = answer;
        example.analyses = "{}";
        return example;
    }

    private int receivers(String action) {
        // Counts the receivers registered for this action; the tests use it to check that
        // registration follows the fragment's lifecycle.
        return shadowOf(app()).getReceiversForIntent(new Intent(action)).size();
    }

    @Test
    public void trueFalseAndTranslationPagesTakeTheirAnswerKeepTheQuestionThroughAClearAndListenWhileStarted() {
        MyStudyBean subject = new MyStudyBean();
        subject.name = "教育学";
        // etype 13 with a single title; given index 0, the page is expected to number it 1.
        Example judge = example(13, new JSONObject().fluentPut("title", Backend.encrypt("教师可以体罚学生。")), "{}");
        ActivityController<FragmentActivity> judged = page(FragSelfExamExampleStart.newInstance(judge, 0, "k", 1, subject));
        assertTrue(texts(judged.get()).contains("1.教师可以体罚学生。"));
        type(judged.get(), R.id.et_content, "错");
        // Typed text is stored at once under the key prefix k plus the question number, k1 for
        // index 0.
        assertEquals("错", SharedPreferencesUtil.get("k1", ""));
        // After a stop and a restart exactly one receiver is registered, and after destroy none,
        // so a restart does not register twice.
        judged.pause().stop().start().resume();
        assertEquals(1, receivers("mode_size_change"));
        judged.pause().stop().destroy();
        assertEquals(0, receivers("mode_size_change"));

        JSONObject groups = new JSONObject();
        for (int g = 1; g <= 3; g++) {
            JSONObject quiz = new JSONObject();
            for (int l = 1; l <= 20; l++) {
                quiz.put(String.valueOf(l), Backend.encrypt("第" + g + "组第" + l + "句"));
            }
            groups.put(String.valueOf(g), new JSONObject().fluentPut("title", Backend.encrypt("第" + g + "组")).fluentPut("quiz", quiz));
        }
        // etype 22 with three groups of twenty sentences, given index 1, so its answer key is k2.
        FragmentActivity translated = page(FragSelfExamExampleStart.newInstance(example(22, groups, "{}"), 1, "k", 1, subject)).get();
        ViewGroup rows = translated.findViewById(R.id.ll_content);
        // Three groups of twenty sentences are expected to give 63 rows in ll_content.
        assertEquals(63, rows.getChildCount());
        type(translated, R.id.et_content, "译文");
        List<String> question = texts(rows);
        // A mode_size_change broadcast with data 5 must redraw the rows without changing their
        // texts, and the typed translation is expected not to be stored under k2.
        translated.sendBroadcast(new Intent("mode_size_change").putExtra("data", 5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(question, texts(rows));
        assertEquals("", SharedPreferencesUtil.get("k2", ""));
    }

    @Test
    public void theReviewShowsEveryAnswerListOfAQuestionAndListensWhileStarted() {
        JSONObject quiz = new JSONObject().fluentPut("1", new JSONObject()
                .fluentPut("question", JSON.toJSONString(Arrays.asList(Backend.encrypt("教育的本质是什么？"))))
                .fluentPut("option", new JSONObject().fluentPut("A", Backend.encrypt("培养人"))));
        // The answer holds two entries, keyed a and b, each a list of encrypted texts; the review
        // is expected to show a correct-answer line for each.
        String answer = new JSONObject().fluentPut("1", new JSONObject().fluentPut("a", Arrays.asList(Backend.encrypt("培养人"))))
                .fluentPut("2", new JSONObject().fluentPut("b", Arrays.asList(Backend.encrypt("社会活动")))).toJSONString();
        Example example = example(16, new JSONObject().fluentPut("title", Backend.encrypt("阅读理解")).fluentPut("quiz", quiz), answer);
        ActivityController<FragmentActivity> review = page(FragLookSelfExamExample.newInstance(example, 0, "教育学", ""));
        assertTrue(texts(review.get()).containsAll(Arrays.asList("正确答案：培养人", "正确答案：社会活动")));
        review.pause().stop().start().resume();
        // The review listens on its own action, mode_size_change1, under the same rule: one
        // receiver while started, none after destroy.
        assertEquals(1, receivers("mode_size_change1"));
        review.pause().stop().destroy();
        assertEquals(0, receivers("mode_size_change1"));
    }
}
