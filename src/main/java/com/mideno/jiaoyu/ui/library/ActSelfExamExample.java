/*
 * Shows 健康管理师 practice examples in a pager, loaded from the server page by page and cached in
 * preferences so a reopened screen starts from what was saved. init replays the cached pages up to
 * the saved page counter, or requests the first page when nothing is cached. Each response appends
 * to exampleList, records the total and the page counter, stores the raw page and rebuilds one
 * FragSelfExamExample per example. The next page is requested while totalNum exceeds time * 50,
 * either on selecting the last loaded example or when right lands on the third from last. Font
 * size and day/night settings go into static fields of ActExaming and are broadcast under
 * "mode_size_change1" when changed.
 */
package com.mideno.jiaoyu.ui.library;

import android.annotation.SuppressLint;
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
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.common.PopExam;
import com.mideno.jiaoyu.listener.OnMyPageChangeListener;
import com.mideno.jiaoyu.ui.exam.ActExaming;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.LogUtil;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

public class ActSelfExamExample extends BaseActivity {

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
     * Wraps the same list that request clears and refills, so notifyDataSetChanged shows the grown
     * set.
     */
    private MyFragmentPageAdapter mAdapter;
    private List<Fragment> list = new ArrayList<>();
    private List<Example> exampleList = new ArrayList<>();
    private View statusBar;
    private Activity context;

    /**
     * Title text, also passed to every fragment built in request.
     */
    private String name;
    private int id;
    private int type;
    private String code;
    /**
     * One-based position to show after a cache restore, clamped to the number of fragments before
     * use.
     */
    private int progress = 1;
    /**
     * Built in init from type and id and handed to every fragment.
     */
    private String key = "";
    private int oldTime = 1;
    /**
     * Number of the last page requested or restored. The next-page checks compare totalNum with
     * time * 50.
     */
    private int time = 1;
    /**
     * Sum of the counts in the latest "libinfo". It is saved, so a start from cache can still tell
     * whether more pages exist.
     */
    private int totalNum = 0;

    @Override
    @SuppressLint("ResourceAsColor")
    protected void init(Bundle savedInstanceState) {
        context = this;
        ViewGroup contentFrameLayout = findViewById(android.R.id.content);
        ViewGroup parentView = (ViewGroup) contentFrameLayout.getChildAt(0);
        // Takes the first child of the content view's first child; initColor colors it later in
        // init.
        statusBar = parentView.getChildAt(0);
        statusBar.setBackgroundColor(R.color.login_color);

        _setBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toFinish();
            }
        });
        _setRight(R.drawable.select_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PopExam(false, ActSelfExamExample.this, toolbar, (index, item, position) -> changePage(position));
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        //设置适配器
        mAdapter = new MyFragmentPageAdapter(fragmentManager, list);
        viewPager.setAdapter(mAdapter);

        // With type fixed at 3, the type 3 branches are taken: key becomes "type3,27" and request
        // uses the second url.
        id = 27;
        type = 3;
        if (type == 1) {
            key = "type1," + id;
        } else if (type == 3) {
            key = "type3," + id;
        }
        name = "健康管理师";
        _setTitle("健康管理师");
        setStatue(noData, viewPager);
        show();
        // Keys are built from id and type: "page_id27_type3" holds the page counter, the "_total"
        // key holds totalNum, and "_1", "_2" and so on hold each page's raw JSON. A missing
        // counter reads as 0.
        time = (int) SharedPreferencesUtil.get("page_id" + id + "_type" + type, 0);
        totalNum = (int) SharedPreferencesUtil.get("page_id" + id + "_type" + type + "_total", 0);
        // Pages are replayed in order from 1 to time, so exampleList keeps the server's order.
        for (int i = 1; i <= time; i++) {
            List<Example> bes = JSON.parseArray((String) SharedPreferencesUtil.get("page_id" + id + "_type" + type + "_" + i, ""), Example.class);
            if (bes == null) {//此页未缓存：只用之前的页，从此页起重新加载
                // With a saved counter of 3 and page 2 absent, time drops to 1 and only page 1's
                // examples are kept, so the next fetch asks for page 2.
                time = i - 1;
                break;
            }
            exampleList.addAll(bes);
        }
        dismiss();
        // time 0 means no page was restored, so the first page is fetched; request raises time to
        // 1.
        if (time == 0) {
            request();
        } else {
            if (!setHaveData(exampleList.size() > 0))
                return;
            list.clear();
            for (int i = 0; i < exampleList.size(); i++) {
                FragSelfExamExample exam = FragSelfExamExample.newInstance(exampleList.get(i), i, "健康管理师",key);
                list.add(exam);
            }
            mAdapter.notifyDataSetChanged();
            // setHaveData has already returned on an empty list, so progress - 1 is at least 0
            // here.
            if (progress > list.size())
                progress = list.size();
            viewPager.setCurrentItem(progress - 1);
        }
        tvAnswerCard.setVisibility(View.GONE);
        tvHandOver.setVisibility(View.GONE);
        initColor();


        //添加监听
        viewPager.addOnPageChangeListener(new OnMyPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Added after the initial setCurrentItem, so restoring the position cannot fire
                // it. For example, with totalNum 120 and time 2 it loads page 3; with time 3, 120
                // is not above 150, so nothing more is requested.
                if (position == exampleList.size() - 1 && totalNum > time * 50) {
                    time++;
                    request();
                }
            }
        });
    }

    /**
     * Stored font size 1, 2 and 3 select the dimension pairs 12/16, 14/18 and 16/20, and other
     * values keep the current ts12 and ts16. The night flag picks black or white for ActExaming's
     * statics, the layout, the toolbar and the status bar.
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
    final void changePage(int position) {
        // Positions 0 and 1 switch day and night, and 2 to 4 set font sizes; each sends the
        // position as "data" after updating ActExaming's statics. Other positions send nothing,
        // and no choice is saved to preferences here.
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
        if (viewPager.getCurrentItem() == 0) {
            ToastUtil.showShort("没有上一题");
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @OnClick(R.id.tv_right_topic)
    public void right() {
        // Moves first, then checks the new index. With 50 fragments and totalNum 120, arriving at
        // index 47 raises time to 2 and fetches page 2 while two loaded examples still remain.
        if (viewPager.getCurrentItem() == list.size() - 1) {
            ToastUtil.showShort("没有下一题");
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
        if (viewPager.getCurrentItem() == list.size() - 3 && totalNum > time * 50) {  //显示倒数第三题且还有下一页时，加载下一页数据
            time += 1;//页码加1
            request();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1000 with RESULT_OK clears the "must_pay" flag; any other result is
        // ignored.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            SharedPreferencesUtil.put("must_pay", false);
        }
    }

    /**
     * 标题栏的显示与隐藏
     */
    public void setStatue() {
        // Takes no arguments, unlike the two-argument setStatue call in init.
        if (toolbar.getVisibility() == View.VISIBLE) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    private void request() {
        // init calls this with time 0 on a first start, so page numbering begins at 1.
        if (time < 1) {
            time = 1;
        }
        // Captured at send time so the response is cached under the page it answers, even if time
        // changes before it arrives.
        final int page = time;
        String token = (String) SharedPreferencesUtil.get("token", "");
        RequestUtils requestUtils = new RequestUtils(this, null);
        requestUtils.tag(TAG)
                .parms(new ParmsBean("token", token))
                .parms(new ParmsBean("sid", 27))
                .parms(new ParmsBean("time", time));
        if (type == 1) {
            requestUtils.url("https://edu-api.example/?service=Home.getMystudySubject");
        } else if (type == 3) {
            requestUtils.url("https://edu-api.example/?service=Home.getMyCertSubject");
        }
        requestUtils.setCallBack(false, new RequestCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                List<TempBean> tempBeanList = JSON.parseArray(result.get("libinfo").toString(), TempBean.class);
                // Rebuilt on every response by summing c over all "libinfo" rows; rows with c of
                // 40 and 80 give 120.
                totalNum = 0;
                for (int i = 0; i < tempBeanList.size(); i++) {
                    totalNum = totalNum + tempBeanList.get(i).c;
                }
                LogUtil.e("最大题数：" + totalNum);
                SharedPreferencesUtil.put("page_id" + id + "_type" + type + "_total", totalNum);
                List<Example> bes = JSON.parseArray(result.get("lib").toString(), Example.class);
                // Appends, so earlier pages stay and the new page follows them.
                exampleList.addAll(bes);
                // The counter and the raw "lib" string saved here are what init reads back on the
                // next start.
                SharedPreferencesUtil.put("page_id" + id + "_type" + type, time);
                SharedPreferencesUtil.put("page_id" + id + "_type" + type + "_" + page, result.get("lib").toString());
                if (!setHaveData(exampleList.size() > 0))
                    return;
                // Every fragment is rebuilt from the full exampleList, so indices run on across
                // pages; this also replaces fragments made from cached pages.
                list.clear();
                for (int i = 0; i < exampleList.size(); i++) {
                    FragSelfExamExample exam = FragSelfExamExample.newInstance(exampleList.get(i), i, name,key);
                    list.add(exam);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBackPressed() {
        toFinish();
    }

    /**
     * Both the toolbar back button and the system back key close the screen through this method.
     */
    private void toFinish() {
        finish();
    }

    @Override
    protected int getViewLayout() {
        return R.layout.act_examing;
    }

    /**
     * Row type of the "libinfo" array; only c is read, to compute totalNum.
     */
    static class TempBean implements Serializable {
        //题目数量，字段名与接口返回的键一致
        public int c;
        public int etype;
    }
}
