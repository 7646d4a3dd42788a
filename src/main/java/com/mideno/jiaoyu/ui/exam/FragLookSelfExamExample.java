/*
 * Shows one already-answered exam question read-only: the question, the student's answer, the
 * correct answer and an optional analysis. newInstance packs the question, its index, a heading
 * and the student's answer into the arguments. getViewLayout reads them back and picks a layout by
 * question type. init then sends the question to a matching initUI method, which fills that
 * layout's views. Every fill ends in setColorSize, which copies the colours and text sizes held in
 * ActExaming's static fields. A receiver registered between onStart and onStop reapplies that
 * styling on a broadcast, and a Handler opens tapped inline images in a zoom viewer.
 */
package com.mideno.jiaoyu.ui.exam;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.liji.imagezoom.util.ImageZoom;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseFragment;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.ExamBean;
import com.mideno.jiaoyu.bean.Example;
import com.mideno.jiaoyu.util.LinkMovementMethodExt;
import com.mideno.jiaoyu.util.MImageGetter;
import com.mideno.jiaoyu.util.MessageSpan;
import com.mideno.jiaoyu.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import sing.butterknife.BindView;
import sing.util.LogUtil;
import sing.util.ToastUtil;

/**
 * Review page for a single question; bean, position, title and answer are set only in
 * getViewLayout, so init depends on that method having run first.
 */
public class FragLookSelfExamExample extends BaseFragment {

    /**
     * The question being shown; it stays null when there are no arguments, which selects the empty
     * layout and makes init do nothing.
     */
    private Example bean;
    /**
     * The student's recorded answer, taken from the arguments. It fills the disabled answer box,
     * and for choice questions it decides which options appear checked.
     */
    private String answer = "";
    /**
     * Set in init only when bean is non-null; every initUI method uses it to inflate answer and
     * option rows.
     */
    private LayoutInflater inflater;

    /**
     * Each layout contains only some of these views, so any of them may stay null; setColorSize
     * skips the null ones.
     */
    private TextView tvTitle;
    private LinearLayout llContent;
    private LinearLayout llAnswer;
    private TextView tvAnswer;
    private TextView tvAnalyses;
    private EditText etContent;

    /**
     * Zero-based index of the question; titles show it as position + 1.
     */
    private int position;
    /**
     * Heading placed before the type name in tvType.
     */
    private String title;

    /**
     * Kept so setUserVisibleHint can rebuild the single-choice view after init.
     */
    View view;

    /**
     * The argument keys must match those read in getViewLayout, or the page falls back to the
     * empty layout.
     */
    public static FragLookSelfExamExample newInstance(Example bean, int position, String title, String answer) {
        FragLookSelfExamExample frag = new FragLookSelfExamExample();
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_value_a", bean);
        bundle.putInt("intent_value_b", position);
        bundle.putString("intent_value_c", title);
        bundle.putString("intent_value_d", answer);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    protected int getViewLayout() {
        // The arguments are read here rather than in init because the layout choice below already
        // needs bean.
        if (getArguments() != null) {
            bean = (Example) getArguments().getSerializable("intent_value_a");
            LogUtil.e(bean.toString());
            position = getArguments().getInt("intent_value_b");
            title = getArguments().getString("intent_value_c");
            answer = getArguments().getString("intent_value_d");
        }
        if (bean != null) {
            // These etype groups must stay in step with the dispatch in init, because each initUI
            // method looks up view ids that only its layout provides. Types 11 to 13 use the brief
            // layout but are filled by initUI12, and types 14 to 19 share the reading1 layout.
            switch (bean.etype) {
                case 6:
                case 7:
                case 8:
                case 11:
                case 12:
                case 13:
                case 26:
                case 33:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                    return R.layout.frag_start_example_brief;
                case 1:
                case 2:
                    return R.layout.frag_start_example_single;
                case 14:
                case 15:
                    return R.layout.frag_start_example_reading1;
                case 16:
                case 17:
                case 18:
                    return R.layout.frag_start_example_reading1;
                case 19:
                    return R.layout.frag_start_example_reading1;
                case 20:
                case 21:
                case 22:
                case 23:
                    return R.layout.frag_start_example_translate;
                default:
                    // An unknown etype gets the empty layout, whose temp view initUI999 fills.
                    return (R.layout.frag_example_empty);
            }
        } else {
            return (R.layout.frag_example_empty);
        }
    }

    @Override
    protected void init(View view) {
        this.view = view;
        if (bean != null) {
            // The result reads like "Heading : " followed by the type name that Utils.getDataType
            // returns for the etype.
            tvType.setText(title + " : " + Utils.getDataType(bean.etype));
            inflater = LayoutInflater.from(getActivity());
            // Same grouping as getViewLayout, so each method finds the views of the layout chosen
            // there.
            switch (bean.etype) {
                case 1:
                case 2:
                    initUI1(view);
                    break;
                case 6:
                case 7:
                case 8:
                case 26:
                case 33:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                    initUI6(view);
                    break;
                case 11:
                case 12:
                case 13:
                    initUI12(view);
                    break;
                case 14:
                case 15:
                    initUI14(view);
                    break;
                case 16:
                case 17:
                case 18:
                    // The etype is passed on so initUI16 can choose which answer map to read.
                    initUI16(view,bean.etype);
                    break;
                case 19:
                    initUI19(view);
                    break;
                case 20:
                case 21:
                case 22:
                case 23:
                    initUI20(view);
                    break;
                default:
                    initUI999(view);
                    break;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Rebuilds the page each time it becomes visible; the guard in initUI1 turns this into a
        // no-op for every type except single choice.
        if(isVisibleToUser){
            initUI1(view);
        }
    }

    /**
     * 单选
     */
    @SuppressLint("SetTextI18n")
    private void initUI1(View view) {
        // This check is needed because setUserVisibleHint calls this method for every question
        // type.
        if (bean == null || (bean.etype != 1 && bean.etype != 2)) return;
        tvTitle = view.findViewById(R.id.tv_title);
        llContent = view.findViewById(R.id.ll_content);
        llAnswer = view.findViewById(R.id.ll_answer);
        tvAnalyses = view.findViewById(R.id.tv_analyses);
        view.findViewById(R.id.answer).setVisibility(View.VISIBLE);
        // The int addition happens before the string concatenation: position 2 gives "3." followed
        // by the title, not "21.".
        String title = position + 1 + "." + bean.getTitle();
        // MImageGetter loads the images in the title's HTML, and LinkMovementMethodExt forwards
        // taps on ImageSpans to handler.
        tvTitle.setText(Html.fromHtml(title, new MImageGetter(tvTitle, getActivity()), null));
        tvTitle.setMovementMethod(LinkMovementMethodExt.getInstance(handler, ImageSpan.class));
        List<ExamBean> list = new ArrayList<>();
        // Each value of the content map is a group of option key to option text. An option is
        // marked checked when the answer string contains its key, so an answer of "AC" checks both
        // A and C. Options keep the map's own iteration order.
        for (Map<String, Object> map : bean.getContent().values()) {
            for(Map.Entry<String, Object> entry:map.entrySet()){
                String content = entry.getKey() + "." + entry.getValue();
                list.add(new ExamBean(content, answer.contains(entry.getKey()), entry.getKey()));

            }
        }
        initList1(list, llContent);
        Map<String, Object> mapAnswer = bean.getAnswer();
        // Cleared first because this method can run again from setUserVisibleHint; otherwise the
        // correct-answer rows would appear twice. initList1 clears llContent for the same reason.
        llAnswer.removeAllViews();
        for (Map.Entry<String, Object> entry : mapAnswer.entrySet()) {
            TextView textView = (TextView) inflater.inflate(R.layout.row_example_text, null);
            // Adding the Spanned result to a String calls toString, so the tags are removed and
            // any formatting is lost; the row shows plain text.
            textView.setText("正确答案：" + Html.fromHtml(entry.getValue().toString()));
            llAnswer.addView(textView);
        }
        if (!TextUtils.isEmpty(bean.getAnalyses())) {
            tvAnalyses.setVisibility(View.VISIBLE);
            tvAnalyses.setText("答案解析：" + Html.fromHtml(bean.getAnalyses()));
        } else {
            tvAnalyses.setVisibility(View.GONE);
        }
        // Runs after the rows are added, because setColorSize styles only the children that exist
        // when it is called.
        setColorSize();
    }

    /**
     * Builds one RadioButton per option with its HTML and images rendered and its checked state
     * copied. The buttons are disabled so the recorded choice cannot be changed.
     */
    private void initList1(List<ExamBean> list, LinearLayout ll) {
        LogUtil.e(position + "");
        ll.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            RadioButton rb = (RadioButton) inflater.inflate(R.layout.row_start_example1, null);
            rb.setText(Html.fromHtml(list.get(i).content,new MImageGetter(rb,getActivity()),null));
            rb.setMovementMethod(LinkMovementMethodExt.getInstance(handler, ImageSpan.class));
            rb.setChecked(list.get(i).isCheck);
            rb.setEnabled(false);
            ll.addView(rb);
        }
    }

    /**
     * Fills the translation types. Content groups and the entries inside each group are copied
     * into TreeMaps, so they appear in string-key order.
     */
    private void initUI20(View view) {
        if (bean == null) {
            ToastUtil.showShort("数据为空");
            return;
        }
        llContent = view.findViewById(R.id.ll_content);
        llAnswer = view.findViewById(R.id.ll_answer);
        tvAnalyses = view.findViewById(R.id.tv_analyses);
        etContent = view.findViewById(R.id.et_content);
        view.findViewById(R.id.answer).setVisibility(View.VISIBLE);
        Map<String, Map<String, Object>> allMap = bean.getContent();
        // Keys sort as strings, so "10" comes before "2".
        TreeMap<String, Map<String, Object>> tMap = new TreeMap<>(allMap);
        for (Map.Entry<String, Map<String, Object>> allEntry : tMap.entrySet()) {
            Map<String, Object> vlaueMap = allEntry.getValue();
            TreeMap<String, Object> tAMap = new TreeMap<>(vlaueMap);
            for (Map.Entry<String, Object> vEntry : tAMap.entrySet()) {
                TextView tvContent = (TextView) inflater.inflate(R.layout.row_example_text, null);
                tvContent.setText(Html.fromHtml(vEntry.getValue().toString()));
                llContent.addView(tvContent);
            }
        }
        etContent.setText(answer);
        // The prompt is removed so an empty answer shows as a blank box rather than as a hint.
        etContent.setHint("");
        etContent.setEnabled(false);
        // An answer value may be a List, which gives one "correct answer" row per element; any
        // other value gives a single row from its string form.
        for (Map.Entry<String, Object> entry : bean.getAnswer().entrySet()) {
            if(entry.getValue() instanceof List){
                List<String> answerList = (List<String>) entry.getValue();
                for (int i = 0; i < answerList.size(); i++) {
                    TextView textView = (TextView) inflater.inflate(R.layout.row_example_text, null);
                    textView.setText("正确答案：" + Html.fromHtml(answerList.get(i)));
                    llAnswer.addView(textView);
                }
            }else {
                TextView textView = (TextView) inflater.inflate(R.layout.row_example_text, null);
                textView.setText("正确答案：" + Html.fromHtml(entry.getValue().toString()));
                llAnswer.addView(textView);
            }

        }
        if (!TextUtils.isEmpty(bean.getAnalyses())) {
            tvAnalyses.setVisibility(View.VISIBLE);
            // The analysis text is shown as it is, without HTML parsing, unlike initUI6.
            tvAnalyses.setText("答案解析：" + bean.getAnalyses());
        } else {
            tvAnalyses.setVisibility(View.GONE);
        }
        setColorSize();
    }

    /**
     * Fills type 19: the numbered title, the student's answer in a locked box, the correct answers
     * and the analysis, all as plain strings.
     */
    private void initUI19(View view) {
        if (bean == null) {
            ToastUtil.showShort("数据为空");
            return;
        }
        tvTitle = view.findViewById(R.id.tv_title);
        llContent = view.findViewById(R.id.ll_content);
        llAnswer = view.findViewById(R.id.ll_answer);
        tvAnalyses = view.findViewById(R.id.tv_analyses);
        etContent = view.findViewById(R.id.et_content);
        view.findViewById(R.id.answer).setVisibility(View.VISIBLE);
        String title = position + 1 + "." + bean.getTitle();
        tvTitle.setText(Html.fromHtml(title, new MImageGetter(tvTitle, getActivity()), null));
        tvTitle.setMovementMethod(LinkMovementMethodExt.getInstance(handler, ImageSpan.class));
        etContent.setText(answer);
        etContent.setEnabled(false);

        // Handles List values and single values the same way initUI20 does, but without HTML
        // parsing.
        for (Map.Entry<String, Object> entry : bean.getAnswer().entrySet()) {
            if(entry.getValue() instanceof List){
                List<String> answerList = (List<String>) entry.getValue();
                for (int i = 0; i < answerList.size(); i++) {
                    TextView textView = (TextView) inflater.inflate(R.layout.row_example_text, null);
                    textView.setText("正确答案：" + answerList.get(i));
                    llAnswer.addView(textView);
                }
            }else {
                TextView textView = (TextView) inflater.inflate(R.layout.row_example_text, null);
                textView.setText("正确答案：" + entry.getValue());
                llAnswer.addView(textView);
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
     * Fills the brief-answer types. There is no null check because init calls this only after it
     * has checked bean.
     */
    private void initUI6(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        etContent = view.findViewById(R.id.et_content);
        llAnswer = view.findViewById(R.id.ll_answer);
        tvAnalyses = view.findViewById(R.id.tv_analyses);
        view.findViewById(R.id.answer).setVisibility(View.VISIBLE);
        String title = position + 1 + "." + bean.getTitle();
        tvTitle.setText(Html.fromHtml(title, new MImageGetter(tvTitle, getActivity()), null));
        tvTitle.setMovementMethod(LinkMovementMethodExt.getInstance(handler, ImageSpan.class));
        // The student's answer is shown in the disabled box so it can be read but not edited.
        etContent.setText(answer);
        etContent.setEnabled(false);
        Map<String, Object> mapAnswer = bean.getAnswer();
        for (Map.Entry<String, Object> entry : mapAnswer.entrySet()) {
            TextView textView = (TextView) inflater.inflate(R.layout.row_example_text, null);
            textView.setText("正确答案：" + Html.fromHtml(entry.getValue().toString()));
            llAnswer.addView(textView);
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
     * Renders the answer map's "res" entry, which is cast to String, as HTML with images in
     * tv_answer, next to the numbered title and the analysis.
     */
    private void initUI26(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        tvAnswer = view.findViewById(R.id.tv_answer);
        tvAnalyses = view.findViewById(R.id.tv_analyses);
        String title = position + 1 + "." + bean.getTitle();
        tvTitle.setText(Html.fromHtml(title, new MImageGetter(tvTitle, getActivity()), null));
        tvTitle.setMovementMethod(LinkMovementMethodExt.getInstance(handler, ImageSpan.class));
        String answer = (String) bean.getAnswer().get("res");
        tvAnswer.setText(Html.fromHtml(answer, new MImageGetter(tvAnswer, getActivity()), null));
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
     * Fills types 14 and 15. The option rows come from getOption in that map's iteration order and
     * show their values as plain text.
     */
    private void initUI14(View view) {
        if (bean == null) {
            ToastUtil.showShort("数据为空");
            return;
        }
        tvTitle = view.findViewById(R.id.tv_title);
        llContent = view.findViewById(R.id.ll_content);
        llAnswer = view.findViewById(R.id.ll_answer);
        tvAnalyses = view.findViewById(R.id.tv_analyses);
        etContent = view.findViewById(R.id.et_content);
        view.findViewById(R.id.answer).setVisibility(View.VISIBLE);
        String title = position + 1 + "." + bean.getTitle();
        tvTitle.setText(Html.fromHtml(title, new MImageGetter(tvTitle, getActivity()), null));
        tvTitle.setMovementMethod(LinkMovementMethodExt.getInstance(handler, ImageSpan.class));
        etContent.setText(answer);
        etContent.setEnabled(false);
        for (Map.Entry<Integer, Object> entry : bean.getOption().entrySet()) {
            TextView textView = (TextView) inflater.inflate(R.layout.row_example_text, null);
            textView.setText(entry.getValue().toString());
            llContent.addView(textView);
        }
        for (Map.Entry<String, Object> entry : bean.getAnswer().entrySet()) {
            TextView textView = (TextView) inflater.inflate(R.layout.row_example_text, null);
            textView.setText("正确答案：" + Html.fromHtml(entry.getValue().toString()));
            llAnswer.addView(textView);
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
     * Like initUI14 but without the answer box or image handling. The title concatenates the
     * Spanned result as a string, so the HTML is removed.
     */
    private void initUI15(View view) {
        if (bean == null) {
            ToastUtil.showShort("数据为空");
            return;
        }
        tvTitle = view.findViewById(R.id.tv_title);
        llContent = view.findViewById(R.id.ll_content);
        llAnswer = view.findViewById(R.id.ll_answer);
        tvAnalyses = view.findViewById(R.id.tv_analyses);
        tvTitle.setText(position + 1 + "." + Html.fromHtml(bean.getTitle()));
        for (Map.Entry<Integer, Object> entry : bean.getOption().entrySet()) {
            TextView textView = (TextView) inflater.inflate(R.layout.row_example_text, null);
            textView.setText(entry.getValue().toString());
            llContent.addView(textView);
        }
        for (Map.Entry<String, Object> entry : bean.getAnswer().entrySet()) {
            TextView textView = (TextView) inflater.inflate(R.layout.row_example_text, null);
            textView.setText("正确答案：" + Html.fromHtml(entry.getValue().toString()));
            llAnswer.addView(textView);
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
     * Fills types 16 to 18. The option rows come from getOption; the correct answers come from a
     * map chosen by etype.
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
        etContent = view.findViewById(R.id.et_content);
        view.findViewById(R.id.answer).setVisibility(View.VISIBLE);
        String title = position + 1 + "." + bean.getTitle();
        tvTitle.setText(Html.fromHtml(title, new MImageGetter(tvTitle, getActivity()), null));
        tvTitle.setMovementMethod(LinkMovementMethodExt.getInstance(handler, ImageSpan.class));
        for (Map.Entry<Integer, Object> entry : bean.getOption().entrySet()) {
            TextView textView = (TextView) inflater.inflate(R.layout.row_example_text, null);
            textView.setText(entry.getValue().toString());
            llContent.addView(textView);
        }
        // The map starts empty so that any etype other than 16, 17 or 18 adds no answer rows. Type
        // 16 reads getAnswer16, and 17 and 18 read getAnswer.
        Map<String, Object> mapAnswer = new HashMap<>();
        if (etype == 16) {
            mapAnswer = bean.getAnswer16();
        } else {
            if (etype == 17 || etype == 18) {
                mapAnswer = bean.getAnswer();
            }
        }
        for (Map.Entry<String, Object> entry : mapAnswer.entrySet()) {
            if(entry.getValue() instanceof List){
                List<String> answerList = (List<String>) entry.getValue();
                for (int i = 0; i < answerList.size(); i++) {
                    TextView textView = (TextView) inflater.inflate(R.layout.row_example_text, null);
                    textView.setText("正确答案：" + answerList.get(i));
                    llAnswer.addView(textView);
                }
            }else {
                TextView textView = (TextView) inflater.inflate(R.layout.row_example_text, null);
                textView.setText("正确答案：" + entry.getValue());
                llAnswer.addView(textView);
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
     * Fills types 11 to 13 with only the title, the locked student answer and the analysis. No
     * correct-answer rows are built here.
     */
    private void initUI12(View view) {
        if (bean == null) {
            ToastUtil.showShort("数据为空");
            return;
        }
        tvTitle = view.findViewById(R.id.tv_title);
        tvAnalyses = view.findViewById(R.id.tv_analyses);
        etContent = view.findViewById(R.id.et_content);
        view.findViewById(R.id.answer).setVisibility(View.VISIBLE);
        String title = position + 1 + "." + bean.getTitle();
        tvTitle.setText(Html.fromHtml(title, new MImageGetter(tvTitle, getActivity()), null));
        tvTitle.setMovementMethod(LinkMovementMethodExt.getInstance(handler, ImageSpan.class));
        etContent.setText(answer);
        etContent.setEnabled(false);
        if (!TextUtils.isEmpty(bean.getAnalyses())) {
            tvAnalyses.setVisibility(View.VISIBLE);
            tvAnalyses.setText("答案解析：" + bean.getAnalyses());
        } else {
            tvAnalyses.setVisibility(View.GONE);
        }
        setColorSize();
    }

    /**
     * Fallback for unknown types; it writes the bean's toString into the temp view of the empty
     * layout.
     */
    private void initUI999(View view) {
        TextView tvTemp = view.findViewById(R.id.temp);
        tvTemp.setText(bean.toString());
    }

    /**
     * Every handled code from 0 to 4 only restyles the page, and other codes are ignored. A
     * missing "data" extra defaults to 0, so it also restyles.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int data = intent.getIntExtra("data", 0);
            switch (data) {
                case 0:
                case 1:
                    setColorSize();
                    break;
                case 2:
                case 3:
                case 4:
                    setColorSize();
                    break;
            }

        }
    }

    private ReceiveBroadCast receiveBroadCast;

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start and unregistered on every stop, so one receiver is held at a
        // time.
        receiveBroadCast = new ReceiveBroadCast();
        // Listens only for the "mode_size_change1" action, which signals that the shared colours
        // or sizes in ActExaming may have changed.
        IntentFilter filter = new IntentFilter();
        filter.addAction("mode_size_change1");
        getActivity().registerReceiver(receiveBroadCast, filter);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Must stay paired with the registration in onStart; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(receiveBroadCast);
    }

    /**
     * Serializable holder for an option's text, its checked flag and its key, the same three
     * values that initUI1 passes to ExamBean.
     */
    class TempBean implements Serializable {
        public String content;
        public boolean isCheck;
        public String option;
    }

    // Opens the tapped images in the zoom viewer
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        // A message with what equal to 200 carries a MessageSpan whose object is an array of
        // spans. The ImageSpan sources are collected, and the first one opens in ImageZoom with
        // the full list as its gallery.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    MessageSpan messageSpan = (MessageSpan) msg.obj;
                    Object[] array = (Object[]) messageSpan.getObj();
                    ArrayList<String> imgLists = new ArrayList<>();
                    for (Object o : array) {
                        if (o instanceof ImageSpan) {
                            ImageSpan sp = (ImageSpan) o;
                            imgLists.add(sp.getSource());
                        }
                    }
                    ImageZoom.show(ContextHandler.currentActivity(), imgLists.get(0), imgLists);
                    break;
            }
        }
    };

    /**
     * Applies the static values from ActExaming in pixel units: ts16 for body text and ts12 for
     * the type and hint labels. Every view is null-checked because each layout binds only some of
     * them.
     */
    private void setColorSize() {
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
            // Only the hint also takes the background colour.
            tvHint.setBackgroundColor(ActExaming.bgColor);
            tvHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts12);
        }
        if(etContent!=null){
            etContent.setTextColor(ActExaming.textColor);
            etContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
            // The answer box's background comes from a drawable resource id, so it follows the
            // same colour mode.
            etContent.setBackgroundResource(ActExaming.editTextBg);
        }
        // RadioButton extends TextView, so it must be tested first; both branches apply the same
        // size and colour to option and answer rows.
        if (llContent != null) {
            for (int i = 0; i < llContent.getChildCount(); i++) {
                View childAt = llContent.getChildAt(i);
                if (childAt instanceof RadioButton) {
                    ((RadioButton) childAt).setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
                    ((RadioButton) childAt).setTextColor(ActExaming.textColor);
                } else if (childAt instanceof TextView) {
                    ((TextView) childAt).setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
                    ((TextView) childAt).setTextColor(ActExaming.textColor);
                }
            }
        }
        // The answer rows get the same treatment, which is why every initUI method calls this
        // after adding its rows.
        if (llAnswer != null) {
            for (int i = 0; i < llAnswer.getChildCount(); i++) {
                View childAt = llAnswer.getChildAt(i);
                if (childAt instanceof RadioButton) {
                    ((RadioButton) childAt).setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
                    ((RadioButton) childAt).setTextColor(ActExaming.textColor);
                } else if (childAt instanceof TextView) {
                    ((TextView) childAt).setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
                    ((TextView) childAt).setTextColor(ActExaming.textColor);
                }
            }
        }
    }

    /**
     * Bound by annotation instead of findViewById; setColorSize null-checks both tvType and
     * tvHint.
     */
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_hint)
    TextView tvHint;
}
