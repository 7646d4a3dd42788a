/*
 * Pages through practice questions for one subject, year and month, which arrive as an
 * ExercisesDateBean under "intent_value_a". init sets up an empty fragment pager and requests the
 * questions. The response builds one FragSelfExamExample page per question. Font size and night
 * mode live in static fields on ActExaming: initColor sets them from shared preferences at start,
 * and changePage sets them from the PopExam menu and broadcasts the change to listeners. The left
 * and right buttons move one page at a time and show a toast at either end.
 */
package com.mideno.jiaoyu.ui.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.mideno.jiaoyu.bean.ExercisesDateBean;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.common.PopExam;
import com.mideno.jiaoyu.ui.exam.ActExaming;

import java.util.ArrayList;
import java.util.List;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

public class ActCertExerciseExample extends BaseActivity {


    @BindView(R.id.no_data)
    LinearLayout noData;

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
     * Shared with mAdapter; it is cleared and refilled on each non-empty response, then the
     * adapter is notified.
     */
    private List<Fragment> list = new ArrayList();
    private List<Example> exampleList = new ArrayList();
    private MyFragmentPageAdapter mAdapter;
    private Activity context;
    private ExercisesDateBean bean;
    /**
     * The view that init finds as the status bar; its colour is switched together with the toolbar
     * for day and night.
     */
    private View statusBar;

    @Override
    protected int getViewLayout() {
        return R.layout.act_examing;
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        context = this;
        // Takes the first child of the root content view as the status bar, so it depends on how
        // the base layout orders its children.
        ViewGroup contentFrameLayout = findViewById(android.R.id.content);
        ViewGroup subView = (ViewGroup) contentFrameLayout.getChildAt(0);
        statusBar = subView.getChildAt(0);

        FragmentManager fragmentManager = getSupportFragmentManager();
        mAdapter = new MyFragmentPageAdapter(fragmentManager, list);
        viewPager.setAdapter(mAdapter);

        // The launching intent must carry extras with this bean, because the title and all request
        // parameters come from it.
        bean = (ExercisesDateBean) getIntent().getExtras().getSerializable("intent_value_a");
        _setTitle(bean.subject);
        _setRight(R.drawable.select_setting, view -> {
            // Only the selected position is used; index and value from the popup are ignored.
            new PopExam(false, context, toolbar, (index, value, position) -> {
                changePage(position);
            });
        });

        setStatue(noData, viewPager);

        request(bean);

        // The answer card and submit buttons are hidden, leaving only previous and next
        // navigation.
        tvAnswerCard.setVisibility(View.GONE);
        tvHandOver.setVisibility(View.GONE);

        // Runs before any response arrives, so the static display values are already set when the
        // fragments are created.
        initColor();
    }

    /**
     * 请求数据
     */
    private void request(ExercisesDateBean item) {
        String token = ((String) SharedPreferencesUtil.get("token", ""));
        // No refresh layout is passed because this screen has no pull-to-refresh.
        new RequestUtils(this, null)
                .tag(TAG)
                .parms(new ParmsBean("token", token))
                .parms(new ParmsBean("sid", item.cs_id))
                .parms(new ParmsBean("tyear", item.tyear))
                .parms(new ParmsBean("tmonth", item.tmonth))
                .url("https://api.example/?service=Home.GetMycertYearSYS")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        List<Example> l = JSON.parseArray(jsonObject.get("lib").toString(), Example.class);

                        exampleList.clear();
                        exampleList.addAll(l);
                        // When the response has no questions this stops before the fragment list
                        // is rebuilt.
                        if (!setHaveData(exampleList.size() > 0)) return;
                        list.clear();
                        for (int i = 0; i < exampleList.size(); i++) {
                            // Each page gets its question, its zero-based index, the subject name
                            // and an empty string.
                            Fragment fragment = FragSelfExamExample.newInstance(exampleList.get(i), i, item.subject, "");
                            list.add(fragment);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }


    private void initColor() {
        // Stored values 1, 2 and 3 map to the 12/16, 14/18 and 16/20 dimension pairs. Any other
        // value leaves the static sizes as they were.
        int size = (Integer) SharedPreferencesUtil.get("exam_font_size", 1);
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

        // Night mode sets dark backgrounds and light text for this screen and for the fragments,
        // which read the static colours.
        boolean night = (boolean) SharedPreferencesUtil.get("exam_night", false);
        if (night) {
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
        // The selected state of the four bottom buttons follows the night flag.
        tvLeftTopic.setSelected(night);
        tvAnswerCard.setSelected(night);
        tvHandOver.setSelected(night);
        tvRightTopic.setSelected(night);

    }

    /**
     * 切换页面属性
     */
    private void changePage(int item) {
        // Receivers of "mode_size_change1" get the chosen position under "data". The static fields
        // are updated before each send, so receivers can read the new values.
        Intent intent = new Intent();
        intent.setAction("mode_size_change1");
        // Positions 0 and 1 switch to day and night; 2, 3 and 4 set the same font pairs as
        // preferences 1, 2 and 3 in initColor. Any other position changes nothing and sends no
        // broadcast.
        switch (item) {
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

    @OnClick(R.id.tv_left_topic)
    public void left() {
        // Page 0 is the first question, so going back from it only shows a toast.
        if (viewPager.getCurrentItem() == 0) {
            ToastUtil.showShort("没有上一题");
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @OnClick(R.id.tv_right_topic)
    public void right() {
        // The last page is list.size() - 1, and moving forward from it only shows a toast.
        if (viewPager.getCurrentItem() == list.size() - 1) {
            ToastUtil.showShort("没有下一题");
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

}
