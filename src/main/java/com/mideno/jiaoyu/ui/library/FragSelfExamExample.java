/*
 * Shows one worked example question from an Example bean as a read-only page with its title,
 * options, correct answers and analyses, and tracks how long such pages are viewed. getViewLayout
 * reads the arguments set by newInstance and picks a layout from the bean's etype code. init then
 * sends the same code to one initUI method, which looks up the views in that layout and adds one
 * inflated text row per option or answer entry. Every fill path except the fallback ends in
 * setColorSize, which applies the colour and sizes held statically in ActExaming, and a broadcast
 * re-runs it when those change. setUserVisibleHint adds visible time to the "total_duration"
 * preference and records the furthest page reached under the given key, and image taps in HTML
 * text reach the handler, which opens a zoom viewer.
 */
package com.mideno.jiaoyu.ui.library;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.liji.imagezoom.util.ImageZoom;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseFragment;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.Example;
import com.mideno.jiaoyu.ui.exam.ActExaming;
import com.mideno.jiaoyu.util.LinkMovementMethodExt;
import com.mideno.jiaoyu.util.MImageGetter;
import com.mideno.jiaoyu.util.MessageSpan;
import com.mideno.jiaoyu.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import sing.butterknife.BindView;
import sing.util.LogUtil;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

public class FragSelfExamExample extends BaseFragment {
    /**
     * The question this page shows; it stays null when no arguments were set, and init returns at
     * once in that case, so the initUI methods only run with a bean.
     */
    private Example bean;

    /**
     * Packs the bean, the zero-based page position, a label shown before the type name and a
     * preference key into the arguments, which survive the fragment being recreated. getViewLayout
     * reads them back under the same four keys, so renaming a key here means renaming it there. A
     * null or empty key turns off the timing and progress recording in setUserVisibleHint.
     */
    public static FragSelfExamExample newInstance(Example bean, int position, String name, String key) {
        FragSelfExamExample frag = new FragSelfExamExample();
        Bundle args = new Bundle();
        args.putSerializable("intent_value_a", bean);
        args.putInt("intent_value_b", position);
        args.putString("intent_value_c", name);
        args.putString("intent_value_d", key);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected int getViewLayout() {
        if (this.getArguments() != null) {
            bean = (Example) this.getArguments().getSerializable("intent_value_a");
            LogUtil.e(bean.toString());
            position = this.getArguments().getInt("intent_value_b");
            name = this.getArguments().getString("intent_value_c");
            key = this.getArguments().getString("intent_value_d");
        }
        if (bean == null) {
            return R.layout.frag_example_empty;
        } else if (bean.etype == 1 || bean.etype == 2 || bean.etype == 12 || bean.etype == 19 || bean.etype == 11 || bean.etype == 13) {
            return R.layout.frag_example_single;
        } else if (bean.etype == 6 || bean.etype == 33 || bean.etype == 7 || bean.etype == 8 || bean.etype == 36 || bean.etype == 37 || bean.etype == 38 || bean.etype == 39 || bean.etype == 40) {
            return R.layout.frag_example_brief;
        } else if (bean.etype == 26) {
            return R.layout.frag_example_comprehensive;
        } else if (bean.etype == 14 || bean.etype == 15 || bean.etype == 16 || bean.etype == 17 || bean.etype == 18) {
            return R.layout.frag_example_reading;
        } else if (bean.etype == 20 || bean.etype == 21 || bean.etype == 22 || bean.etype == 23) {
            return R.layout.frag_example_single;
        } else {
            return R.layout.frag_example_empty;
        }
    }

    /**
     * tvHint and tvType are filled through the BindView annotation. The other view fields are
     * looked up by findViewById in the initUI methods and stay null when a method does not look
     * them up, which setColorSize allows for.
     */
    @BindView(R.id.tv_hint)
    TextView tvHint;
    @BindView(R.id.tv_type)
    TextView tvType;
    private TextView tvTitle;
    private LinearLayout llContent;
    private LinearLayout llAnswer;
    private TextView tvAnswer;
    private TextView tvAnalyses;

    /**
     * This caps the time counted per page at 20000 ms: each flush takes what it added off it. The
     * timer below takes this value when the field is initialised, so changing it later does not
     * change the countdown length.
     */
    private long maxMillis = 20 * 1000;
    /**
     * These are milliseconds counted while this page is visible. The count goes up by 1000 per
     * tick, is clamped to maxMillis, and is added to the "total_duration" preference when the page
     * is hidden, which sets it back to 0.
     */
    private long countedMillis = 0;
    /**
     * key names the preference that holds the highest page number reached, position plus one; name
     * is the label put before the type name; position is the zero-based index, also used for the
     * "N." title prefix.
     */
    private String key;
    private String name;
    private int position;

    /**
     * Set in init before any initUI method runs. Rows are inflated with a null parent, so the
     * LinearLayout they are added to gives them its default layout parameters.
     */
    private LayoutInflater inflater;

    @Override
    protected void init(View view) {
        // A null bean means the empty layout was chosen and nothing is filled. This chain is finer
        // than the one in getViewLayout: codes 1 and 2 go to initUI1, while 11, 12 and 13 share
        // that layout but go to initUI12. Any code that is not matched falls to initUI999, which
        // uses the temp view of the empty layout.
        if (bean == null) {
            return;
        }
        tvType.setText(name + " : " + Utils.getDataType(bean.etype));
        inflater = LayoutInflater.from(getActivity());
        if (bean.etype == 1 || bean.etype == 2) {
            initUI1(view);
        } else if (bean.etype == 6 || bean.etype == 33 || bean.etype == 7 || bean.etype == 8 || bean.etype == 36 || bean.etype == 37 || bean.etype == 38 || bean.etype == 39 || bean.etype == 40) {
            initUI6(view);
        } else if (bean.etype == 26) {
            initUI26(view);
        } else if (bean.etype == 14 || bean.etype == 15) {
            initUI14(view);
        } else if (bean.etype == 16 || bean.etype == 17 || bean.etype == 18) {
            initUI16(view, bean.etype);
        } else if (bean.etype == 19) {
            initUI19(view);
        } else if (bean.etype == 12 || bean.etype == 11 || bean.etype == 13) {
            initUI12(view);
        } else if (bean.etype == 20 || bean.etype == 21 || bean.etype == 22 || bean.etype == 23) {
            initUI20(view);
        } else {
            initUI999(view);
        }

    }

    /**
     * Once the page's flushes have used up maxMillis the page no longer restarts the timer, so one
     * page adds at most 20000 ms in total to total_duration.
     */
    private CountDownTimer timer = new CountDownTimer(maxMillis, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick adds a flat 1000 ms rather than measuring elapsed time, so the count moves
            // in whole seconds. A restarted timer still runs for the full 20000 ms, so the count
            // can pass a maxMillis already lowered by earlier flushes.
            countedMillis += 1000;
            LogUtil.e("222", position + ":millisUntilFinished = " + millisUntilFinished);
        }

        @Override
        public void onFinish() {
            // Only logs; the count stays where the ticks left it until the page is hidden.
            LogUtil.e("222", position + "达到最大时长：" + countedMillis);
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Returns early while key is empty. This includes calls that come before getViewLayout has
        // read the arguments, because key is only filled there. Such calls neither start the timer
        // nor record progress.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (isVisibleToUser) {
            // The timer restarts only while this page still has time left. Worked case: a first
            // visit flushes 8000, leaving maxMillis at 12000. A second visit that counts 15000 is
            // clamped to 12000 and flushed, leaving 0. On a third visit 0 < 0 fails, and no timer
            // starts.
            if (countedMillis < maxMillis) {
                timer.start();
            }
            // The stored value only goes up: showing position 3 while 2 is stored writes 4, and
            // going back to position 0 leaves 4 in place.
            Integer maxP = (Integer) SharedPreferencesUtil.get(key, 0);
            if (position + 1 > maxP) {
                SharedPreferencesUtil.put(key, position + 1);
            }
        } else {
            // The clamp keeps one page's share at no more than maxMillis. It matters because ticks
            // can push countedMillis past the cap.
            if (countedMillis > maxMillis) {
                countedMillis = maxMillis;
            }
            // The time counted since the last flush is added, then taken off what the page may
            // still count, so a page shown twice for 3 s each adds 3000 and then 3000 more.
            if (countedMillis > 0) {
                Long value = (Long) SharedPreferencesUtil.get("total_duration", 0L);
                SharedPreferencesUtil.put("total_duration", value + countedMillis);
                maxMillis -= countedMillis;
                countedMillis = 0;
            }
            LogUtil.e("222", (position + "停止计时"));
            // Cancelling stops the ticks while the page is hidden, so hidden time is never
            // counted; the next visit starts from the zeroed count.
            timer.cancel();
        }
    }


    /**
     * 初始化选择题
     */
    private void initUI1(View view) {
        // The content map holds one group of options per inner map. With more than one group, each
        // group gets a "选项N:" heading, and each group after the first also gets an empty spacer
        // row before it. For example, two groups of four give heading, four options, spacer,
        // heading, four options. Options are parsed as HTML with MImageGetter so that inline
        // images load, and the movement method sends taps on images to handler.
        if (bean == null) {
            ToastUtil.showShort("数据为空");
            return;
        }
        tvTitle = view.findViewById(R.id.tv_title);
        llContent = view.findViewById(R.id.ll_content);
        llAnswer = view.findViewById(R.id.ll_answer);
        tvAnalyses = view.findViewById(R.id.tv_analyses);
        tvTitle.setText(Html.fromHtml((position + 1) + "." + bean.getTitle(), new MImageGetter(tvTitle, getActivity()), null));
        tvTitle.setMovementMethod(LinkMovementMethodExt.getInstance(handler, ImageSpan.class));
        Map<String, Map<String, Object>> content = bean.getContent();
        boolean isDouble = false;
        int i2 = 1;
        if (content.size() > 1) {
            isDouble = true;
        }
        for (Map.Entry<String, Map<String, Object>> entry : content.entrySet()) {
            Map<String, Object> content2 = entry.getValue();
            if (isDouble) {
                // 作为选项
                if (i2 > 1) {
                    TextView tv = (TextView) inflater.inflate(R.layout.row_example_text, null);
                    tv.setText("");
                    llContent.addView(tv);
                }
                TextView tv = (TextView) inflater.inflate(R.layout.row_example_text, null);
                tv.setText("选项" + i2 + ":");
                llContent.addView(tv);
                i2++;
            }
            for (Map.Entry<String, Object> entry2 : content2.entrySet()) {
                TextView tv = (TextView) inflater.inflate(R.layout.row_example_text, null);
                tv.setText(Html.fromHtml(entry2.getKey() + "." + entry2.getValue(), new MImageGetter(tv, getActivity()), null));
                tv.setMovementMethod(LinkMovementMethodExt.getInstance(handler, ImageSpan.class));
                llContent.addView(tv);
            }
        }
        // 展示答案
        Map<String, Object> answer = bean.getAnswer();
        // A single "正确答案：" heading row comes first. When there are several groups, each answer
        // entry is numbered in the answer map's iteration order, counted separately from the
        // option groups above.
        TextView answerTextTv = (TextView) inflater.inflate(R.layout.row_example_text, null);
        answerTextTv.setText("正确答案：");
        llAnswer.addView(answerTextTv);
        int answeQk = 1;
        for (Map.Entry<String, Object> entry : answer.entrySet()) {
            if (isDouble) {
                TextView answerQk = (TextView) inflater.inflate(R.layout.row_example_text, null);
                // Appending the parsed HTML to a label turns it into plain text, so these rows
                // keep the words but no formatting or images.
                answerQk.setText("选项" + answeQk + ":" + Html.fromHtml(entry.getValue().toString()));
                answeQk += 1;
                llAnswer.addView(answerQk);
            } else {
                TextView answerText = (TextView) inflater.inflate(R.layout.row_example_text, null);
                answerText.setText(Html.fromHtml(entry.getValue().toString()));
                llAnswer.addView(answerText);
            }
        }
        if (!TextUtils.isEmpty(bean.getAnalyses())) {
            tvAnalyses.setVisibility(View.VISIBLE);
            tvAnalyses.setText("答案解析：" + Html.fromHtml(bean.getAnalyses()));
            tvAnalyses.setTextColor(ActExaming.textColor);
            tvAnalyses.setTextSize(ActExaming.textColor);
        } else {
            tvAnalyses.setVisibility(View.GONE);
        }
        // Runs last so it also styles the rows added above. It sets tvAnalyses' colour and size
        // again, so the values set just before do not last.
        setColorSize();
    }

    /**
     * 初始化 20 21 22 23
     */
    private void initUI20(View view) {
        // The title is hidden, and only the content values are shown, never their keys. Both map
        // levels are copied into TreeMaps, so rows come out in ascending String key order whatever
        // order the bean's maps have: keys "1", "2" and "10" come out as "1", "10", "2".
        if (bean == null) {
            ToastUtil.showShort("数据为空");
            return;
        }
        tvTitle = view.findViewById(R.id.tv_title);
        llContent = view.findViewById(R.id.ll_content);
        llAnswer = view.findViewById(R.id.ll_answer);
        tvAnalyses = view.findViewById(R.id.tv_analyses);
        tvTitle.setVisibility(View.GONE);
        Map<String, Map<String, Object>> content = bean.getContent();
        TreeMap<String, Map<String, Object>> treeMap = new TreeMap(content);
        Iterator<Map.Entry<String, Map<String, Object>>> i1 = treeMap.entrySet().iterator();
        while (i1.hasNext()) {
            Map.Entry<String, Map<String, Object>> entry = i1.next();
            Map<String, Object> content2 = entry.getValue();
            TreeMap<String, Object> treeMap2 = new TreeMap<String, Object>(content2);
            Iterator<Map.Entry<String, Object>> i2 = treeMap2.entrySet().iterator();
            while (i2.hasNext()) {
                Map.Entry<String, Object> entry2 = i2.next();
                TextView tv = (TextView) inflater.inflate(R.layout.row_example_text, null);
                tv.setText(Html.fromHtml(entry2.getValue().toString()));
                llContent.addView(tv);
            }
        }

        // 展示答案
        Map<String, Object> answer = bean.getAnswer();
        Iterator<Map.Entry<String, Object>> i3 = answer.entrySet().iterator();
        while (i3.hasNext()) {
            Map.Entry<String, Object> entry = i3.next();
            // An answer value may be a list, which gives one "正确答案：" row per item, or a single
            // value, which gives one row with the parsed text. Unlike initUI1, there is no
            // separate heading row.
            if (entry.getValue() instanceof List) {
                List<String> list = (List<String>) entry.getValue();
                for (int i = 0; i < list.size(); i++) {
                    TextView answerTextTv = (TextView) inflater.inflate(R.layout.row_example_text, null);
                    answerTextTv.setText("正确答案：" + Html.fromHtml(list.get(i)));
                    llAnswer.addView(answerTextTv);
                }
            } else {
                TextView answerTextTv = (TextView) inflater.inflate(R.layout.row_example_text, null);
                answerTextTv.setText("正确答案：" + Html.fromHtml(entry.getValue().toString()));
                llAnswer.addView(answerTextTv);
            }

        }
        if (!TextUtils.isEmpty(bean.getAnalyses())) {
            tvAnalyses.setVisibility(View.VISIBLE);
            // Analyses are shown as raw text here, not parsed as HTML, unlike initUI1 and
            // initUI14.
            tvAnalyses.setText("答案解析：" + bean.getAnalyses());
        } else {
            tvAnalyses.setVisibility(View.GONE);
        }
        setColorSize();
    }


    /**
     * 初始化 19
     */
    private void initUI19(View view) {
        // Only the title, answers and analyses are filled, and no option rows are built. Answer
        // values are appended as raw text without HTML parsing, with the same list-or-single
        // handling as initUI20.
        if (bean == null) {
            ToastUtil.showShort("数据为空");
            return;
        }
        tvTitle = view.findViewById(R.id.tv_title);
        llContent = view.findViewById(R.id.ll_content);
        llAnswer = view.findViewById(R.id.ll_answer);
        tvAnalyses = view.findViewById(R.id.tv_analyses);
        // Appending the parsed title to the number keeps only its text, so markup and images in
        // the title are not rendered, unlike initUI1 and initUI6.
        tvTitle.setText((position + 1) + "." + Html.fromHtml(bean.getTitle()));

        // 展示答案
        Map<String, Object> answer = bean.getAnswer();
        Iterator<Map.Entry<String, Object>> i1 = answer.entrySet().iterator();
        while (i1.hasNext()) {
            Map.Entry<String, Object> entry = i1.next();
            if (entry.getValue() instanceof List) {
                List<String> list = (List<String>) entry.getValue();
                for (int i = 0; i < list.size(); i++) {
                    TextView answerTextTv = (TextView) inflater.inflate(R.layout.row_example_text, null);
                    answerTextTv.setText("正确答案：" + list.get(i));
                    llAnswer.addView(answerTextTv);
                }
            } else {
                TextView answerTextTv = (TextView) inflater.inflate(R.layout.row_example_text, null);
                answerTextTv.setText("正确答案：" + entry.getValue());
                llAnswer.addView(answerTextTv);
            }

        }
        if (!TextUtils.isEmpty(bean.getAnalyses())) {
            tvAnalyses.setVisibility(View.VISIBLE);
            tvAnalyses.setText("答案解析：" + bean.getAnalyses());
        } else {
            tvAnalyses.setVisibility(View.GONE);
        }
        setColorSize();
    }

    /**
     * 初始化简答
     */
    private void initUI6(View view) {
        // No null check is needed because init returns on a null bean. There are no options. Each
        // answer entry becomes a row whose whole text, label included, is parsed as HTML with
        // image loading and tap handling. The analyses are shown the same way, without a label.
        tvTitle = view.findViewById(R.id.tv_title);
        llAnswer = view.findViewById(R.id.ll_answer);
        tvAnalyses = view.findViewById(R.id.tv_analyses);
        tvTitle.setText(Html.fromHtml((position + 1) + "." + bean.getTitle(), new MImageGetter(tvTitle, getActivity()), null));
        tvTitle.setMovementMethod(LinkMovementMethodExt.getInstance(handler, ImageSpan.class));
        Map<String, Object> content = bean.getAnswer();
        Iterator<Map.Entry<String, Object>> i = content.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, Object> entry = i.next();
            TextView answerTextTv = (TextView) inflater.inflate(R.layout.row_example_text, null);
            answerTextTv.setText(Html.fromHtml("正确答案：" + entry.getValue().toString(), new MImageGetter(answerTextTv, getActivity()), null));
            answerTextTv.setMovementMethod(LinkMovementMethodExt.getInstance(handler, ImageSpan.class));
            llAnswer.addView(answerTextTv);
        }
        if (!TextUtils.isEmpty(bean.getAnalyses())) {
            tvAnalyses.setVisibility(View.VISIBLE);
            tvAnalyses.setText(Html.fromHtml(bean.getAnalyses(), new MImageGetter(tvAnalyses, getActivity()), null));
            tvAnalyses.setMovementMethod(LinkMovementMethodExt.getInstance(handler, ImageSpan.class));
        } else {
            tvAnalyses.setVisibility(View.GONE);
        }
        setColorSize();
    }

    /**
     * 初始化综合
     */
    private void initUI26(View view) {
        // Reads only the "res" entry of the answer map into the single tvAnswer view, instead of
        // adding a row per entry, and never looks up llContent or llAnswer.
        tvTitle = view.findViewById(R.id.tv_title);
        tvAnswer = view.findViewById(R.id.tv_answer);
        tvAnalyses = view.findViewById(R.id.tv_analyses);
        tvTitle.setText(Html.fromHtml((position + 1) + "." + bean.getTitle(), new MImageGetter(tvTitle, getActivity()), null));
        tvTitle.setMovementMethod(LinkMovementMethodExt.getInstance(handler, ImageSpan.class));
        Map<String, Object> answer = bean.getAnswer();
        String res = (String) answer.get("res");
        tvAnswer.setText(Html.fromHtml(res, new MImageGetter(tvAnswer, getActivity()), null));
        tvAnswer.setMovementMethod(LinkMovementMethodExt.getInstance(handler, ImageSpan.class));
        if (!TextUtils.isEmpty(bean.getAnalyses())) {
            tvAnalyses.setVisibility(View.VISIBLE);
            tvAnalyses.setText("答案解析：" + Html.fromHtml(bean.getAnalyses()));
        } else {
            tvAnalyses.setVisibility(View.GONE);
        }
        setColorSize();
    }

    /**
     * 初始化 14 15
     */
    private void initUI14(View view) {
        // Options come from getOption, keyed by Integer, and each is shown through its value's
        // toString in map order. Each answer entry is parsed as HTML and shown after the label,
        // one row per entry.
        if (bean == null) {
            ToastUtil.showShort("数据为空");
            return;
        }
        tvTitle = view.findViewById(R.id.tv_title);
        llContent = view.findViewById(R.id.ll_content);
        llAnswer = view.findViewById(R.id.ll_answer);
        tvAnalyses = view.findViewById(R.id.tv_analyses);
        tvTitle.setText((position + 1) + "." + Html.fromHtml(bean.getTitle()));
        Map<Integer, Object> option = bean.getOption();
        Iterator<Map.Entry<Integer, Object>> i = option.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<Integer, Object> next = i.next();
            TextView tv = (TextView) inflater.inflate(R.layout.row_example_text, null);
            tv.setText(next.getValue().toString());
            llContent.addView(tv);
        }
        Map<String, Object> answer = bean.getAnswer();
        Iterator<Map.Entry<String, Object>> i1 = answer.entrySet().iterator();
        while (i1.hasNext()) {
            Map.Entry<String, Object> entry = i1.next();
            TextView answerTextTv = (TextView) inflater.inflate(R.layout.row_example_text, null);
            answerTextTv.setText("正确答案：" + Html.fromHtml(entry.getValue().toString()));
            llAnswer.addView(answerTextTv);
        }
        if (!TextUtils.isEmpty(bean.getAnalyses())) {
            tvAnalyses.setVisibility(View.VISIBLE);
            tvAnalyses.setText("答案解析：" + Html.fromHtml(bean.getAnalyses()));
        } else {
            tvAnalyses.setVisibility(View.GONE);
        }
        setColorSize();
    }

    /**
     * 初始化 16 17 18
     */
    private void initUI16(View view, int etype) {
        if (bean == null) {
            ToastUtil.showShort("数据为空");
            return;
        }
        tvTitle = view.findViewById(R.id.tv_title);
        llContent = view.findViewById(R.id.ll_content);
        llAnswer = view.findViewById(R.id.ll_answer);
        tvAnalyses = view.findViewById(R.id.tv_analyses);
        tvTitle.setText((position + 1) + "." + Html.fromHtml(bean.getTitle()));
        Map<Integer, Object> option = bean.getOption();
        Iterator<Map.Entry<Integer, Object>> i = option.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<Integer, Object> next = i.next();
            TextView tv = (TextView) inflater.inflate(R.layout.row_example_text, null);
            tv.setText(next.getValue().toString());
            llContent.addView(tv);
        }
        // Starts as an empty map, so a code other than 16, 17 or 18 shows no answer rows. Code 16
        // takes its answers from getAnswer16 and the other two from getAnswer.
        Map<String, Object> answer = new HashMap<>();
        if (etype == 16) {
            answer = bean.getAnswer16();
        } else if (etype == 17 || etype == 18) {
            answer = bean.getAnswer();
        }
        Iterator<Map.Entry<String, Object>> i1 = answer.entrySet().iterator();
        while (i1.hasNext()) {
            Map.Entry<String, Object> entry = i1.next();
            if (entry.getValue() instanceof List) {
                List<String> list = (List<String>) entry.getValue();
                for (int i2 = 0; i2 < list.size(); i2++) {
                    TextView answerTextTv = (TextView) inflater.inflate(R.layout.row_example_text, null);
                    answerTextTv.setText("正确答案：" + list.get(i2));
                    llAnswer.addView(answerTextTv);
                }
            } else {
                TextView answerTextTv = (TextView) inflater.inflate(R.layout.row_example_text, null);
                answerTextTv.setText("正确答案：" + entry.getValue());
                llAnswer.addView(answerTextTv);
            }

        }
        if (!TextUtils.isEmpty(bean.getAnalyses())) {
            tvAnalyses.setVisibility(View.VISIBLE);
            tvAnalyses.setText("答案解析：" + bean.getAnalyses());
        } else {
            tvAnalyses.setVisibility(View.GONE);
        }
        setColorSize();
    }

    /**
     * 初始化其他类型 12 11 13
     */
    private void initUI12(View view) {
        // Fills only the title and analyses. llContent and llAnswer are not looked up here, so
        // setColorSize skips them while they are null.
        if (bean == null) {
            ToastUtil.showShort("数据为空");
            return;
        }
        tvTitle = view.findViewById(R.id.tv_title);
        tvAnalyses = view.findViewById(R.id.tv_analyses);
        tvTitle.setText((position + 1) + "." + Html.fromHtml(bean.getTitle()));
        if (!TextUtils.isEmpty(bean.getAnalyses())) {
            tvAnalyses.setVisibility(View.VISIBLE);
            tvAnalyses.setText("答案解析：" + bean.getAnalyses());
        } else {
            tvAnalyses.setVisibility(View.GONE);
        }
        setColorSize();
    }

    /**
     * 初始化其他类型
     */
    private void initUI999(View view) {
        // Fallback for codes that init does not match: puts the bean's toString into the temp view
        // of the empty layout and applies no styling.
        TextView tv = view.findViewById(R.id.temp);
        tv.setText(bean.toString());
    }

    /**
     * 设置字体颜色 大小等
     */
    private void setColorSize() {
        // Sizes are set in pixels from ActExaming's static values, ts16 for body text and ts12 for
        // the type label and hint, so those values must already be in pixels. The values are read
        // on every call, so a call from the receiver picks up changes.
        if (tvAnswer != null) {
            tvAnswer.setTextColor(ActExaming.textColor);
            tvAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
        }
        if (tvTitle != null) {
            tvTitle.setTextColor(ActExaming.textColor);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
        }
        if (tvAnalyses != null) {
            tvAnalyses.setTextColor(ActExaming.textColor);
            tvAnalyses.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
        }
        if (tvType != null) {
            tvType.setTextColor(ActExaming.textColor);
            tvType.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts12);
        }
        if (tvHint != null) {
            tvHint.setTextColor(ActExaming.textColor);
            tvHint.setBackgroundColor(ActExaming.bgColor);
            tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts12);
        }
        if (llContent != null) {
            // Only direct children are restyled. Both branches apply the same size and colour, and
            // a RadioButton, being a TextView subclass, would also match the second branch.
            for (int i = 0; i < llContent.getChildCount(); i++) {
                View view = llContent.getChildAt(i);
                if (view instanceof RadioButton) {
                    RadioButton viewObj = (RadioButton) view;
                    viewObj.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
                    viewObj.setTextColor(ActExaming.textColor);
                } else if (view instanceof TextView) {
                    TextView viewObj = (TextView) view;
                    viewObj.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
                    viewObj.setTextColor(ActExaming.textColor);
                }
            }
        }
        if (llAnswer != null) {
            for (int i = 0; i < llAnswer.getChildCount(); i++) {
                View view = llAnswer.getChildAt(i);
                if (view instanceof RadioButton) {
                    RadioButton viewObj = (RadioButton) view;
                    viewObj.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
                    viewObj.setTextColor(ActExaming.textColor);
                } else if (view instanceof TextView) {
                    TextView viewObj = (TextView) view;
                    viewObj.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
                    viewObj.setTextColor(ActExaming.textColor);
                }
            }
        }
    }

    /**
     * Replaced by a new instance on each onStart and unregistered in onStop, so the two calls must
     * stay paired; unregistering a receiver that was never registered throws.
     */
    private ReceiveBroadCast receiveBroadCast;

    /**
     * This listens for "mode_size_change1" so that a change of text mode or size restyles a page
     * that is already built; registered on every start and unregistered on every stop.
     */
    @Override
    public void onStart() {
        super.onStart();
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("mode_size_change1");
        getActivity().registerReceiver(receiveBroadCast, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(receiveBroadCast);
    }

    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "data" extra reads as 0, which still leads to a restyle. Values 0 to 4 all
            // call setColorSize, and any other value is ignored.
            int data = intent.getIntExtra("data", 0);
            if (data == 0 || data == 1) {
                setColorSize();
            } else if (data == 2 || data == 3 || data == 4) {
                setColorSize();
            }
        }
    }

    /**
     * Passed to LinkMovementMethodExt for each HTML-rendered view above. A message with what 200
     * carries a MessageSpan whose object is read as an array of spans.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == 200) {
                MessageSpan obj = (MessageSpan) msg.obj;
                Object[] obj2 = (Object[]) obj.getObj();
                ArrayList<String> images = new ArrayList<>();
                // Collects the source of each ImageSpan in the array and skips other spans. It
                // then opens the zoom viewer on the first image, with the whole list, through the
                // activity that ContextHandler reports as current.
                for (Object object : obj2) {
                    if (object instanceof ImageSpan) {
                        ImageSpan object2 = (ImageSpan) object;
                        images.add(object2.getSource());
                    }
                }
                ImageZoom.show(ContextHandler.currentActivity(), images.get(0), images);
            }
        }
    };
}
