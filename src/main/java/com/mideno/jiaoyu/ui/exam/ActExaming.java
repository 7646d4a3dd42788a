/*
 * Reads the exam from the intent extras and builds one page per question. It applies the saved
 * text size and night mode to the shared statics before the adapter makes any page, then resumes
 * at the furthest question reached. The settings popup, the answer card (request 1002) and the
 * hand-in all work on the same preferences key. As a result the pages, the card and the submission
 * read one stored answer per question.
 */
package com.mideno.jiaoyu.ui.exam;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mideno.http.API;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.adapter.MyFragmentPageAdapter;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.Example;
import com.mideno.jiaoyu.bean.MyCertBean;
import com.mideno.jiaoyu.bean.MyStudyBean;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.common.PopExam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

/**
 * The exam screen: one FragSelfExamExampleStart page per question. The pages keep each answer
 * under key + question number and the furthest question reached under key; the answer card
 * returns a question to go to, -100 to start again or -9999 to hand in. Handing in posts the
 * answers by question id and opens the result.
 * Its statics are the theme that the exam and review pages share: text sizes in pixels, text and
 * background colours, and the answer box background, in day mode until a screen applies the saved
 * mode.
 */
public class ActExaming extends BaseActivity {
    public static final int white = Color.WHITE;
    public static final int black = Color.BLACK;
    /**
     * These are defaults only; size() replaces both with pixel values from dimension resources.
     */
    public static int ts12 = 36;
    public static int ts16 = 48;
    public static int textColor = black;
    public static int bgColor = white;
    /**
     * The answer box background, swapped together with the colours by night().
     */
    public static int editTextBg = R.drawable.select_white_border_0dx_empty;

    @BindView(R.id.ll_parent)
    LinearLayout llParent;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.tv_left_topic)
    TextView tvLeftTopic;
    @BindView(R.id.tv_answer_card)
    TextView tvAnswerCard;
    @BindView(R.id.tv_hand_over)
    TextView tvHandOver;
    @BindView(R.id.tv_right_topic)
    TextView tvRightTopic;

    /**
     * Pages in question order: page i shows exampleList.get(i).
     */
    private final List<Fragment> list = new ArrayList<>();
    private List<Example> exampleList;
    private double price;
    private long score;
    private int examid;
    private int type;
    private String name;
    /**
     * Prefix of the stored progress and answers. For a certificate exam with id 7 it is "type3,7",
     * and the answer to question 2 is kept under "type3,72".
     */
    private String key;

    @Override
    protected int getViewLayout() {
        return R.layout.act_examing;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // getExtras() is used without a null check, so the screen has to be started with its
        // extras.
        Bundle extras = getIntent().getExtras();
        price = extras.getDouble("intent_value_a");
        score = extras.getLong("intent_value_b");
        examid = extras.getInt("intent_value_c");
        Serializable subject = extras.getSerializable("intent_value_d");
        exampleList = (List<Example>) extras.getSerializable("intent_value_e");
        type = extras.getInt("intent_value_f");
        // type 1 is the self-study exam and any other value the certificate exam. It picks the key
        // prefix, the subject class and the hand-in address.
        key = (type == 1 ? "type1," : "type3,") + examid;
        for (int i = 0; i < exampleList.size(); i++) {
            // The subject cast follows type, so the extra must be a MyStudyBean for type 1 and a
            // SubjectsBean otherwise. With no questions, name stays null.
            if (type == 1) {
                name = ((MyStudyBean) subject).name;
                list.add(FragSelfExamExampleStart.newInstance(exampleList.get(i), i, key, type, (MyStudyBean) subject));
            } else {
                name = ((MyCertBean.SubjectsBean) subject).name;
                list.add(FragSelfExamExampleStart.newInstance(exampleList.get(i), i, key, type, (MyCertBean.SubjectsBean) subject));
            }
        }
        _setTitle(name);
        // Only the popup's position is used; changePage decides what it means.
        _setRight(R.drawable.select_setting, v -> new PopExam(true, this, toolbar, (index, item, position) -> changePage(position)));
        // Size and mode are applied before the adapter is set, so the pages it builds already find
        // the saved theme.
        size((int) SharedPreferencesUtil.get("exam_font_size", 1));
        night((boolean) SharedPreferencesUtil.get("exam_night", false));
        viewPager.setAdapter(new MyFragmentPageAdapter(getSupportFragmentManager(), list));
        // The saved progress is 1-based: a stored 3 opens the third page (index 2), and with
        // nothing saved the first page opens.
        viewPager.setCurrentItem((int) SharedPreferencesUtil.get(key, 1) - 1);
    }

    /**
     * 0 day, 1 night, 2 to 4 the three text sizes, sent on to the pages; 5 and 6 (auto skip) are
     * read by the pages from the preferences.
     */
    private void changePage(int position) {
        // Positions 5 and 6 neither restyle this screen nor broadcast.
        if (position > 4) {
            return;
        }
        if (position < 2) {
            night(position == 1);
        } else {
            // Positions 2 to 4 become sizes 1 to 3; for example, position 4 gives size 3.
            size(position - 1);
        }
        // The broadcast carries the popup position itself, so receivers get 0 to 4.
        Intent intent = new Intent("mode_size_change");
        intent.putExtra("data", position);
        sendBroadcast(intent);
    }

    private void night(boolean night) {
        textColor = night ? white : black;
        bgColor = night ? black : white;
        editTextBg = night ? R.drawable.select_black_border_0dx_empty : R.drawable.select_white_border_0dx_empty;
        llParent.setBackgroundColor(bgColor);
        // The toolbar keeps the app colour by day and turns black at night.
        toolbar.setBackgroundColor(night ? black : ContextCompat.getColor(this, R.color.main_color));
        // The four bottom buttons take night mode as their selected state.
        tvLeftTopic.setSelected(night);
        tvAnswerCard.setSelected(night);
        tvHandOver.setSelected(night);
        tvRightTopic.setSelected(night);
    }

    /** Size 1, 2 or 3: 12/16, 14/18 or 16/20. */
    private void size(int size) {
        // size must be 1 to 3, because two indexes two steps apart are read (size 1 reads 0 and
        // 2). Any other value runs off the array.
        int[] sizes = {R.dimen.font_size_12, R.dimen.font_size_14, R.dimen.font_size_16, R.dimen.font_size_18, R.dimen.font_size_20};
        ts12 = getResources().getDimensionPixelSize(sizes[size - 1]);
        ts16 = getResources().getDimensionPixelSize(sizes[size + 1]);
    }

    @OnClick(R.id.tv_left_topic)
    public void left() {
        // At either end a toast is shown instead of moving the pager; right() does the same at the
        // last page.
        if (viewPager.getCurrentItem() == 0) {
            ToastUtil.showShort("没有上一题");
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @OnClick(R.id.tv_right_topic)
    public void right() {
        if (viewPager.getCurrentItem() == list.size() - 1) {
            ToastUtil.showShort("没有下一题");
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    @OnClick(R.id.tv_answer_card)
    public void answerCard() {
        // The card gets the questions, the storage key and the current page, and it answers
        // through onActivityResult with request 1002.
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_value_a", (Serializable) exampleList);
        bundle.putString("intent_value_b", key);
        bundle.putInt("intent_value_c", viewPager.getCurrentItem());
        ContextHandler.toActivity(ActAnswerCard.class, 1002, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the answer card is handled.
        if (requestCode != 1002 || resultCode != RESULT_OK) {
            return;
        }
        int index = data.getIntExtra("intent_value_a", 0);
        if (index == -9999) {
            handOver();
        } else if (index == -100) {
            // Starting again blanks the answers of questions 1 to n and sets progress back to
            // question 1.
            for (int i = 1; i <= exampleList.size(); i++) {
                SharedPreferencesUtil.put(key + i, "");
            }
            SharedPreferencesUtil.put(key, 1);
            // Sends 5 on the pages' broadcast, a value that changePage itself never sends.
            Intent intent = new Intent("mode_size_change");
            intent.putExtra("data", 5);
            sendBroadcast(intent);
            viewPager.setCurrentItem(0);
        } else {
            // Any other value is a 0-based page index picked on the card.
            viewPager.setCurrentItem(index);
        }
    }

    @OnClick(R.id.tv_hand_over)
    public void handOver() {
        // Answers are keyed by question id. Blank answers are left out, so unanswered questions
        // are not sent.
        JSONObject answers = new JSONObject();
        for (int i = 0; i < exampleList.size(); i++) {
            String answer = (String) SharedPreferencesUtil.get(key + (i + 1), "");
            if (!TextUtils.isEmpty(answer)) {
                answers.put(exampleList.get(i).id, answer);
            }
        }
        // Uses the token saved in preferences and the address chosen by type.
        new RequestUtils(this, null).tag(TAG)
                .parms(new ParmsBean("token", SharedPreferencesUtil.get("token", "")))
                .parms(new ParmsBean("examid", examid))
                .parms(new ParmsBean("useranswer", answers.toJSONString()))
                .url(type == 1 ? API.NETWORK_PUT_MY_STUDY_EXAMS : API.NETWORK_PUT_CERT_EXAMS)
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // The result screen gets the price, score, exam id and subject name read
                        // in init.
                        Bundle bundle = new Bundle();
                        bundle.putDouble("intent_value_a", price);
                        bundle.putLong("intent_value_b", score);
                        bundle.putInt("intent_value_c", examid);
                        bundle.putString("intent_value_d", name);
                        ContextHandler.toActivity(ActExamResult.class, -1, bundle, true);
                    }
                });
    }
}
