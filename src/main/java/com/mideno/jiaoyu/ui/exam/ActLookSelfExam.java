/*
 * Replays a finished exam for review. request() loads the questions and the user's stored answers,
 * builds one FragLookSelfExamExample per question, and shows them in a ViewPager; the left and
 * right buttons step one page at a time. Display style lives in static fields of ActExaming.
 * initColor() sets those fields from saved preferences at start, and the settings popup feeds
 * changePage(), which updates them, restyles this screen and broadcasts the choice. The
 * answer-card and hand-over buttons are hidden on this screen.
 */
package com.mideno.jiaoyu.ui.exam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.adapter.MyFragmentPageAdapter;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.bean.Example;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.common.PopExam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

public class ActLookSelfExam extends BaseActivity {

    private MyFragmentPageAdapter mAdapter;
    private List<Fragment> list = new ArrayList<>();
    @BindView(R.id.ll_parent)
    LinearLayout llParent;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    private List<Example> dataList;
    private View statusBar;
    /**
     * Activity reference used by the popup and by the color lookups inside lambdas.
     */
    private Activity context;


    @BindView(R.id.tv_left_topic)
    TextView tvLeftTopic;
    @BindView(R.id.tv_answer_card)
    TextView tvAnswerCard;
    @BindView(R.id.tv_hand_over)
    TextView tvHandOver;
    @BindView(R.id.tv_right_topic)
    TextView tvRightTopic;

    @Override
    protected int getViewLayout() {
        return R.layout.act_examing;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        context = this;
        // Takes the first child of the content root's first child and colors it along with the
        // toolbar whenever the mode changes; this relies on the view hierarchy the base activity
        // builds.
        statusBar = ((ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        _setTitle("答案及解析");
        // The popup reports the chosen option's page index, which changePage maps to a color mode
        // or a font size.
        _setRight(R.drawable.select_setting, v -> new PopExam(false, context, toolbar, (index, item, page) -> changePage(page)));
        if (getIntent() != null) {
            // Extras carry the exam id, the title, and a type that picks the endpoint in
            // request().
            int examId = getIntent().getExtras().getInt("intent_value_a");
            String title = getIntent().getExtras().getString("intent_value_b");
            int type = getIntent().getExtras().getInt("intent_value_c");
            _setTitle(title);
            request(examId, title, type);
        }
        tvAnswerCard.setVisibility(View.GONE);
        tvHandOver.setVisibility(View.GONE);
        initColor();
    }

    private void request(int examId, String title, int type) {
        String token = (String) SharedPreferencesUtil.get("token", "");
        RequestUtils requestUtils = new RequestUtils(this, null);
        requestUtils.tag(TAG);
        requestUtils.parms(new ParmsBean("token", token));
        requestUtils.parms(new ParmsBean("examid", examId));
        // Type 1 uses one service and types 3 and 4 use another; the rest of the request is the
        // same.
        if (type == 1) {
            requestUtils.url("https://edu-api.example/?service=User.GetMyStudyExamS");
        } else if (type == 3 || type == 4) {
            requestUtils.url("https://edu-api.example/?service=User.GetMyCertExamS");
        }
        requestUtils.setCallBack(false, new RequestCallBack() {
            @Override
            public void onSuccess(JSONObject object) {
                JSONObject useranswer = null;
                Map<String, Object> map = null;
                // A missing exam or useranswer object makes the chained lookup fail. The exception
                // is swallowed and map stays null, so every question gets an empty answer.
                try {
                    useranswer = object.getJSONObject("exam").getJSONObject("useranswer");
                } catch (Exception e) {
                }
                if (useranswer != null) {
                    map = useranswer.getInnerMap();
                }
                dataList = JSON.parseArray(object.getString("lib"), Example.class);
                // The adapter holds the same list that the loop fills, so a single
                // notifyDataSetChanged afterwards shows all the pages.
                mAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), list);
                viewPager.setAdapter(mAdapter);
                // Keeps up to ten pages on each side of the current one alive.
                viewPager.setOffscreenPageLimit(10);
                for (int i = 0; i < dataList.size(); i++) {
                    // Answers are keyed by question id as a string: for id 57, the value under
                    // "57" is passed as text, or "" when there is none.
                    FragLookSelfExamExample fragLookSelfExamExample = FragLookSelfExamExample.newInstance(dataList.get(i), i, title
                            , map == null || map.get("" + dataList.get(i).id) == null ? "" : map.get("" + dataList.get(i).id).toString());
                    list.add(fragLookSelfExamExample);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Stored font size 1, 2 or 3 selects the 12/16, 14/18 or 16/20 dimension pair for ts12 and
     * ts16; any other value leaves them unchanged. Night mode switches the shared text, background
     * and edit-field styles to the black set. Otherwise the white set is used, with the main color
     * on the toolbar and status bar.
     */
    private void initColor() {
        // 字号
        int size = (int) SharedPreferencesUtil.get("exam_font_size", 1);
        if (size == 1) {
            ActExaming.ts12 = getResources().getDimensionPixelSize(R.dimen.font_size_12);
            ActExaming.ts16 = getResources().getDimensionPixelSize(R.dimen.font_size_16);
        } else if (size == 2) {
            ActExaming.ts12 = getResources().getDimensionPixelSize(R.dimen.font_size_14);
            ActExaming.ts16 = getResources().getDimensionPixelSize(R.dimen.font_size_18);
        } else if (size == 3) {
            ActExaming.ts12 = getResources().getDimensionPixelSize(R.dimen.font_size_16);
            ActExaming.ts16 = getResources().getDimensionPixelSize(R.dimen.font_size_20);
        }
        // 颜色
        boolean mode = (boolean) SharedPreferencesUtil.get("exam_night", false);
        if (mode) {
            ActExaming.editTextBg = R.drawable.select_black_border_0dx_empty;
            ActExaming.textColor = ActExaming.white;
            ActExaming.bgColor = ActExaming.black;
            llParent.setBackgroundColor(ActExaming.black);
            toolbar.setBackgroundColor(ActExaming.black);
            statusBar.setBackgroundColor(ActExaming.black);
        } else {
            ActExaming.editTextBg = R.drawable.select_white_border_0dx_empty;
            ActExaming.textColor = ActExaming.black;
            ActExaming.bgColor = ActExaming.white;
            llParent.setBackgroundColor(ActExaming.white);
            toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.main_color));
            statusBar.setBackgroundColor(ContextCompat.getColor(context, R.color.main_color));
            ActExaming.textColor = ActExaming.black;
        }
        // The navigation buttons carry the night mode in their selected state.
        tvLeftTopic.setSelected(mode);
        tvAnswerCard.setSelected(mode);
        tvHandOver.setSelected(mode);
        tvRightTopic.setSelected(mode);
    }

    /**
     * Pages 0 and 1 switch between day and night styling, both on this screen and in the shared
     * fields. Pages 2 to 4 set the same font pairs as stored sizes 1 to 3. Each case broadcasts
     * mode_size_change1 with the page as data; any other page changes nothing and sends no
     * broadcast.
     */
    private void changePage(int page) {

        Intent intent = new Intent();
        intent.setAction("mode_size_change1");
        switch (page) {
            case 0:
                llParent.setBackgroundColor(ActExaming.white);
                toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.main_color));
                statusBar.setBackgroundColor(ContextCompat.getColor(context, R.color.main_color));
                ActExaming.textColor = ActExaming.black;
                ActExaming.bgColor = ActExaming.white;
                ActExaming.editTextBg = R.drawable.select_white_border_0dx_empty;
                intent.putExtra("data", 0);
                sendBroadcast(intent);

                tvLeftTopic.setSelected(false);
                tvAnswerCard.setSelected(false);
                tvHandOver.setSelected(false);
                tvRightTopic.setSelected(false);
                break;
            case 1:
                llParent.setBackgroundColor(ActExaming.black);
                toolbar.setBackgroundColor(ActExaming.black);
                statusBar.setBackgroundColor(ActExaming.black);
                ActExaming.textColor = ActExaming.white;
                ActExaming.bgColor = ActExaming.black;
                ActExaming.editTextBg = R.drawable.select_black_border_0dx_empty;
                intent.putExtra("data", 1);
                sendBroadcast(intent);

                tvLeftTopic.setSelected(true);
                tvAnswerCard.setSelected(true);
                tvHandOver.setSelected(true);
                tvRightTopic.setSelected(true);
                break;

            case 2:
                ActExaming.ts12 = getResources().getDimensionPixelSize(R.dimen.font_size_12);
                ActExaming.ts16 = getResources().getDimensionPixelSize(R.dimen.font_size_16);
                intent.putExtra("data", 2);
                sendBroadcast(intent);
                break;
            case 3:
                ActExaming.ts12 = getResources().getDimensionPixelSize(R.dimen.font_size_14);
                ActExaming.ts16 = getResources().getDimensionPixelSize(R.dimen.font_size_18);
                intent.putExtra("data", 3);
                sendBroadcast(intent);
                break;
            case 4:
                ActExaming.ts12 = getResources().getDimensionPixelSize(R.dimen.font_size_16);
                ActExaming.ts16 = getResources().getDimensionPixelSize(R.dimen.font_size_20);
                intent.putExtra("data", 4);
                sendBroadcast(intent);
                break;
        }
    }

    /**
     * Steps back one question, or shows a toast when already on the first page.
     */
    @OnClick(R.id.tv_left_topic)
    public void left() {
        if (viewPager.getCurrentItem() == 0) {
            ToastUtil.showShort("没有上一题");
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    /**
     * Steps forward one question, or shows a toast when already on the last fragment in list.
     */
    @OnClick(R.id.tv_right_topic)
    public void right() {
        if (viewPager.getCurrentItem() == list.size() - 1) {
            ToastUtil.showShort("没有下一题");
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }
}
