/*
 * Shows a pager of worked example questions for the period described by the ExercisesDateBean in
 * the launching intent, fetched once from the server. init connects the pager to an adapter over
 * an empty fragment list. request then fills exampleList, rebuilds one FragSelfExamExample per
 * item and notifies the adapter. Font size and day/night choices are read from preferences at
 * start and changed through the settings popup. They are written into static fields of ActExaming,
 * recolor this screen and, when changed, are broadcast under "mode_size_change1". The left and
 * right labels step through the pager within its bounds.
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

/**
 * 描述：练习例题
 */

public class ActExerciseExample extends BaseActivity {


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
    @BindView(R.id.ll_parent)
    LinearLayout llParent;
    @BindView(R.id.no_data)
    LinearLayout noData;

    /**
     * Wraps the same list instance that request clears and refills, so notifyDataSetChanged is
     * enough to show the new pages.
     */
    private MyFragmentPageAdapter mAdapter;
    /**
     * Holds one fragment per entry of exampleList, in the same order, so pager index i shows
     * example i.
     */
    private List<Fragment> list = new ArrayList<>();
    private List<Example> exampleList = new ArrayList<>();
    /**
     * Set in init and recolored together with the toolbar by both initColor and changePage.
     */
    private View statusBar;
    private Activity context;

    /**
     * Read from the intent in init and reused for the title and every request parameter except the
     * token.
     */
    private ExercisesDateBean bean;

    @Override
    protected int getViewLayout() {
        return R.layout.act_examing;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        context = this;
        //获取状态栏视图
        ViewGroup contentFrameLayout = findViewById(android.R.id.content);
        ViewGroup parentView = (ViewGroup) contentFrameLayout.getChildAt(0);
        // Takes the first child of the content view's first child. It must be set before initColor
        // runs, because initColor colors it at once.
        statusBar = parentView.getChildAt(0);

        FragmentManager fragmentManager = getSupportFragmentManager();
        //设置适配器
        mAdapter = new MyFragmentPageAdapter(fragmentManager, list);
        viewPager.setAdapter(mAdapter);
        // Requires an extras bundle holding an ExercisesDateBean under "intent_value_a". If
        // getExtras() returned null, the call would throw here before any request is sent.
        bean = (ExercisesDateBean) getIntent().getExtras().getSerializable("intent_value_a");
        _setTitle(bean.subject);
        _setRight(R.drawable.select_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup callback forwards only its position argument. changePage treats 0 and
                // 1 as day and night and 2 to 4 as font sizes.
                new PopExam(false, context, toolbar, (index, item, position) -> changePage(position));
            }
        });
        // Hands the empty-state view and the pager to the base class before the response arrives.
        setStatue(noData, viewPager);
        request(bean);
        tvAnswerCard.setVisibility(View.GONE);
        tvHandOver.setVisibility(View.GONE);
        initColor();
    }

    /**
     * Sends the stored token plus s_id, p_id, tyear and tmonth from bean. On success the "lib"
     * array replaces exampleList instead of appending, so a repeated call does not duplicate
     * pages.
     */
    private void request(ExercisesDateBean bean) {
        String token = (String) SharedPreferencesUtil.get("token", "");
        RequestUtils requestUtils = new RequestUtils(this, null);
        requestUtils.tag(TAG)
                .parms(new ParmsBean("token", token))
                .parms(new ParmsBean("sid", bean.s_id))
                .parms(new ParmsBean("pid", bean.p_id))
                .parms(new ParmsBean("tyear", bean.tyear))
                .parms(new ParmsBean("tmonth", bean.tmonth))
                .url("https://edu-api.example/?service=Home.GetMystudyYearSYS")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        List<Example> examples = JSON.parseArray(result.get("lib").toString(), Example.class);
                        exampleList.clear();
                        exampleList.addAll(examples);
                        // When the response holds no examples, setHaveData returns false and the
                        // fragments already in list stay as they were.
                        if (!setHaveData(exampleList.size() > 0))
                            return;
                        list.clear();
                        for (int i = 0; i < exampleList.size(); i++) {
                            // Passes index i and the subject, with an empty string as the last
                            // argument, unlike ActSelfExamExample, which passes its key.
                            FragSelfExamExample exam = FragSelfExamExample.newInstance(exampleList.get(i), i, bean.subject,"");
                            list.add(exam);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Stored size 1, 2 and 3 select the font dimension pairs 12/16, 14/18 and 16/20; any other
     * value leaves ts12 and ts16 as they were. The night flag picks the black or white scheme and
     * sets the selected state of all four bottom labels to match.
     */
    private void initColor() {
        //获取字体大小状态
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
        tvLeftTopic.setSelected(night);
        tvAnswerCard.setSelected(night);
        tvHandOver.setSelected(night);
        tvRightTopic.setSelected(night);
    }

    /**
     * 切换当前显示主题
     */
    private void changePage(int position) {
        // One intent carries the position as "data" for every handled case. Positions outside 0 to
        // 4 build it but never send it. Day and night change only colors, sizes 2 to 4 change only
        // ts12 and ts16, and no choice is written back to preferences here.
        Intent intent = new Intent();
        intent.setAction("mode_size_change1");
        switch (position) {
            case 0://白天
                llParent.setBackgroundColor(ActExaming.white);
                toolbar.setBackgroundColor(ContextCompat.getColor(context, R.color.main_color));
                statusBar.setBackgroundColor(ContextCompat.getColor(context, R.color.main_color));
                ActExaming.textColor = ActExaming.black;
                ActExaming.bgColor = ActExaming.white;
                ActExaming.editTextBg = R.drawable.select_white_border_0dx_empty;
                intent.putExtra("data", 0);
                // Sent after the static fields are updated, so a receiver that reads them sees the
                // new values.
                sendBroadcast(intent);
                tvLeftTopic.setSelected(false);
                tvAnswerCard.setSelected(false);
                tvHandOver.setSelected(false);
                tvRightTopic.setSelected(false);
                break;
            case 1://夜间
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
            case 2://小
                ActExaming.ts12 = getResources().getDimensionPixelSize(R.dimen.font_size_12);
                ActExaming.ts16 = getResources().getDimensionPixelSize(R.dimen.font_size_16);
                intent.putExtra("data", 2);
                sendBroadcast(intent);
                break;
            case 3://中
                ActExaming.ts12 = getResources().getDimensionPixelSize(R.dimen.font_size_14);
                ActExaming.ts16 = getResources().getDimensionPixelSize(R.dimen.font_size_18);
                intent.putExtra("data", 3);
                sendBroadcast(intent);
                break;
            case 4://大
                ActExaming.ts12 = getResources().getDimensionPixelSize(R.dimen.font_size_16);
                ActExaming.ts16 = getResources().getDimensionPixelSize(R.dimen.font_size_20);
                intent.putExtra("data", 4);
                sendBroadcast(intent);
                break;
        }
    }


    @OnClick(R.id.tv_left_topic)
    public void left() {
        // At index 0 only a toast is shown; otherwise the pager moves back one page.
        if (viewPager.getCurrentItem() == 0) {
            ToastUtil.showShort("没有上一题");
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @OnClick(R.id.tv_right_topic)
    public void right() {
        // The last index is list.size() - 1. With three examples, pressing at index 2 only shows
        // the toast.
        if (viewPager.getCurrentItem() == list.size() - 1) {
            ToastUtil.showShort("没有下一题");
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }
}
