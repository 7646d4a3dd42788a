/*
 * Shows one practice question and keeps the learner's answer to it in shared preferences. The
 * factory methods pack the question, its zero-based position, a preference key prefix, a type code
 * and an extra subject object into the arguments. getViewLayout unpacks them and picks a layout by
 * question kind, and init fills that layout through the matching initUI method. Answers are stored
 * under the key plus the one-based question number, so choice clicks and typed text are written at
 * once and read back whenever the page is built. A receiver registered between onStart and onStop
 * restyles or clears the page when a display-change broadcast arrives.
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
import android.text.Editable;
import android.text.Html;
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
import com.mideno.jiaoyu.bean.MyCertBean;
import com.mideno.jiaoyu.bean.MyStudyBean;
import com.mideno.jiaoyu.listener.OnTextChangedListener;
import com.mideno.jiaoyu.util.LinkMovementMethodExt;
import com.mideno.jiaoyu.util.MImageGetter;
import com.mideno.jiaoyu.util.MessageSpan;
import com.mideno.jiaoyu.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import sing.butterknife.BindView;
import sing.util.LogUtil;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

/**
 * 练习题目
 */
public class FragSelfExamExampleStart extends BaseFragment {
    /**
     * The only view bound by annotation; init sets its label and colour for every question kind.
     */
    @BindView(R.id.tv_type)
    TextView tvType;
    /**
     * These three are looked up inside the initUI methods and stay null on paths that don't look
     * them up, which is why the receiver checks each before use.
     */
    EditText etContent;
    TextView tvTitle;
    LinearLayout llContent;

    private LayoutInflater inflater;
    private Example bean;
    private MyStudyBean data;
    private MyCertBean.SubjectsBean certSubject;
    /**
     * Zero-based index of this question; it is shown and stored as position + 1.
     */
    private int position;
    /**
     * Tells getViewLayout which extra object the arguments hold: 1 for a study item, 3 or 4 for a
     * certificate subject. That object's name then prefixes the type label.
     */
    private int type;
    /**
     * Prefix for every preference this page writes: the key alone holds the furthest question
     * reached, and the key plus the one-based number holds this question's answer.
     */
    String key = "";//SharedPreferencesUtil key值
    /**
     * Root view kept from init so setUserVisibleHint and the clear broadcast can rebuild the
     * choice rows later.
     */
    View view;

    /**
     * Created anew in each onStart and unregistered in onStop.
     */
    private ReceiveBroadCast receiveBroadCast;


    /**
     * Both overloads store the extra object under the same argument name and getViewLayout casts
     * it by type, so callers pass type 1 with this overload and 3 or 4 with the one below.
     */
    public static FragSelfExamExampleStart newInstance(Example example, int position, String key, int type, MyStudyBean data) {
        FragSelfExamExampleStart fragExamExample = new FragSelfExamExampleStart();
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_value_a", example);
        bundle.putInt("intent_value_b", position);
        bundle.putSerializable("intent_value_c", data);
        bundle.putInt("intent_value_d", type);
        bundle.putString("intent_value_e", key);
        fragExamExample.setArguments(bundle);
        return fragExamExample;
    }

    /**
     * Same argument layout as the overload above, but with a certificate subject as the extra
     * object.
     */
    public static FragSelfExamExampleStart newInstance(Example example, int position, String key, int type, MyCertBean.SubjectsBean bean) {
        FragSelfExamExampleStart fragExamExample = new FragSelfExamExampleStart();
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_value_a", example);
        bundle.putInt("intent_value_b", position);
        bundle.putSerializable("intent_value_c", bean);
        bundle.putInt("intent_value_d", type);
        bundle.putString("intent_value_e", key);
        fragExamExample.setArguments(bundle);
        return fragExamExample;
    }


    /**
     * Unpacks the arguments into the fields that init and every initUI method read, then maps the
     * question kind to a layout. Each group here matches a group in init's switch, because each
     * initUI method looks up view ids from its own layout. Kind 26 gets its own layout here, but
     * init sends it to the default branch, which adds nothing. An unknown kind or a missing
     * question gives the empty layout.
     */
    @Override
    protected int getViewLayout() {
        if (getArguments() != null) {
            bean = (Example) getArguments().getSerializable("intent_value_a");
            LogUtil.e(bean.toString());
            position = getArguments().getInt("intent_value_b");
            type = getArguments().getInt("intent_value_d");
            key = getArguments().getString("intent_value_e");
            // Only type 1 and types 3/4 have an extra object. For any other type, data and
            // certSubject stay null and init leaves typeName empty.
            if (type == 1) {
                data = (MyStudyBean) getArguments().getSerializable("intent_value_c");
            } else if (type == 3 || type == 4) {
                certSubject = (MyCertBean.SubjectsBean) getArguments().getSerializable("intent_value_c");
            }
        }

        if (bean != null) {
            switch (bean.etype) {
                case 1://  单选题
                case 2://  多选题
                    return R.layout.frag_start_example_single;
                case 8://阅读理解
                case 7://案例分析
                case 6://材料分析
                case 11://简答题
                case 12://论述题
                case 13://判断题
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 19:
                    return R.layout.frag_start_example_brief;
                case 18://书面表达
                case 17://案例分析
                case 16://判断题
                case 15://论述题
                case 14://辨析题
                    return R.layout.frag_start_example_reading;
                case 22://翻译题
                case 21://大写转换小写
                case 20://小写转换大写
                case 23:
                    return R.layout.frag_start_example_translate;
                case 26://综合题
                    return R.layout.frag_example_comprehensive;
                default:
                    return R.layout.frag_example_empty;
            }
        } else {
            return R.layout.frag_example_empty;
        }
    }

    /**
     * Labels the page as subject name, colon, then kind name; with type 2 the name stays empty, so
     * the label reads " : " followed by the text from Utils.getDataType. Nothing happens when
     * there is no question.
     */
    @Override
    protected void init(View view) {
        this.view = view;
        if (bean != null) {
            String typeName = "";
            if (type == 1) {
                typeName = data.name;
            } else if (type == 3 || type == 4) {
                typeName = certSubject.name;
            }

            tvType.setTextColor(ActExaming.textColor);
            tvType.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts12);
            tvType.setText(typeName + " : " + Utils.getDataType(bean.etype));
            // Set before the initUI call because the choice rows and text rows are inflated with
            // it.
            inflater = LayoutInflater.from(getActivity());
            switch (bean.etype) {
                case 1://  单选题
                case 2://  多选题
                    initUI1(view);
                    break;
                case 18://书面表达
                case 17://案例分析
                case 16://判断题
                case 15://论述题
                case 14://辨析题
                    initUI14(view);
                    break;
                case 8://阅读理解
                case 7://案例分析
                case 6://材料分析
                case 11://简答题
                case 12://论述题
                case 13://判断题
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                case 19:
                    initUI6(view);
                    break;
                case 22://翻译题
                case 21://大写转换小写
                case 20://小写转换大写
                case 23:
                    initUI20(view);
                    break;
                default:
                    initUI999(view);
                    break;
            }
        }
    }

    /**
     * Each time the page becomes visible it rebuilds the choice rows from stored answers (initUI1
     * returns at once for other kinds). It also raises the progress value stored under the bare
     * key to the highest one-based number seen. Example: showing position 4 while 3 is stored
     * writes 5, and going back to position 1 writes nothing. Position 0 never writes, since the
     * default is 1 and 1 > 1 is false.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {//可见时加载数据
            initUI1(view);
            int value = (int) SharedPreferencesUtil.get(key, 1);
            if ((position + 1) > value) {//记录做过的题
                SharedPreferencesUtil.put(key, position + 1);
            }
        }
    }

    /**
     * Registered here and dropped in onStop, so only a started page reacts to the broadcasts.
     */
    @Override
    public void onStart() {
        super.onStart();
        //注册一个接收器
        receiveBroadCast = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("mode_size_change");
        getActivity().registerReceiver(receiveBroadCast, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(receiveBroadCast);
    }

    /**
     * Builds the numbered title and one row per option, marking a row checked when the saved
     * answer contains its option key. Example: a saved multi-choice answer "AC" checks rows A and
     * C and leaves B unchecked; with nothing saved, the empty default checks none. Options come
     * from each inner content map, in the order the maps iterate.
     */
    @SuppressLint("SetTextI18n")
    private void initUI1(View view) {//单选，多选(1,2)
        // This guard covers every caller, since setUserVisibleHint and the clear broadcast call
        // this method on pages of any kind.
        if (bean == null || (bean.etype != 1 && bean.etype != 2)) {
            return;
        }
        tvTitle = view.findViewById(R.id.tv_title);
        llContent = view.findViewById(R.id.ll_content);

        String titleString = (position + 1) + "." + bean.getTitle();
        // Images in the HTML load through MImageGetter, and the movement method is given the
        // handler below and the ImageSpan class; the handler's what-200 branch is the one that
        // opens the zoom viewer.
        tvTitle.setText(Html.fromHtml(titleString, new MImageGetter(tvTitle, getActivity()), null));
        tvTitle.setMovementMethod(LinkMovementMethodExt.getInstance(handler, ImageSpan.class));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
        tvTitle.setTextColor(ActExaming.textColor);

        // Answer slot for this question: with prefix P at position 2, this reads P3.
        String savedAnswer = (String) SharedPreferencesUtil.get(key + (position + 1), "");//按照position为索引
        List<ExamBean> examList = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> map : bean.getContent().entrySet()) {
            for (Map.Entry<String, Object> entry : map.getValue().entrySet()) {
                // Row text is the option key, a dot and the option's HTML, for example "A."
                // followed by that text.
                String text = entry.getKey() + "." + entry.getValue();
                examList.add(new ExamBean(
                        text,
                        savedAnswer.contains(entry.getKey()),
                        entry.getKey()
                ));
            }
        }
        initList1(examList, llContent);
    }

    /**
     * Replaces every row in llContent with one RadioButton per option, checked from isCheck. The
     * buttons sit outside a RadioGroup, where a click can check a RadioButton but never uncheck
     * it. So each click updates the isCheck model, saves, and calls this method again to redraw
     * every row from the model.
     */
    private void initList1(List<ExamBean> examList, LinearLayout llContent) {
        LogUtil.e(position + "");
        llContent.removeAllViews();
        for (int i = 0; i < examList.size(); i++) {
            RadioButton rbExample = (RadioButton) inflater.inflate(R.layout.row_start_example1, null);
            rbExample.setText(Html.fromHtml(examList.get(i).content, new MImageGetter(rbExample, getActivity()), null));
            rbExample.setMovementMethod(LinkMovementMethodExt.getInstance(handler, ImageSpan.class));
            rbExample.setChecked(examList.get(i).isCheck);
            int finalI = i;
            rbExample.setOnClickListener(v -> {
                // Single choice: exactly one row ends up checked and only its option key is saved.
                // When the exam_auto_skip preference is on, which is the default, the exam screen
                // then moves on through right().
                if (bean.etype == 1) {
                    for (int j = 0; j < examList.size(); j++) {
                        examList.get(j).isCheck = false;
                    }
                    examList.get(finalI).isCheck = true;
                    SharedPreferencesUtil.put(key + (position + 1), examList.get(finalI).option);
                    initList1(examList, llContent);
                    boolean autoSkip = (boolean) SharedPreferencesUtil.get("exam_auto_skip", true);
                    if (autoSkip) {
                        ((ActExaming) getActivity()).right();
                    }
                } else if (bean.etype == 2) {
                    // Multiple choice: the clicked row toggles, and the answer is every checked
                    // key joined in list order. Example: with A checked, clicking C saves "AC",
                    // clicking A again then saves "C", and unchecking all saves the empty string.
                    examList.get(finalI).isCheck = !examList.get(finalI).isCheck;
                    StringBuffer selection = new StringBuffer();
                    for (int j = 0; j < examList.size(); j++) {
                        if (examList.get(j).isCheck) {
                            selection.append(examList.get(j).option);
                        }
                    }
                    SharedPreferencesUtil.put(key + (position + 1), selection.toString());
                    initList1(examList, llContent);
                }
            });
            rbExample.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
            rbExample.setTextColor(ActExaming.textColor);
            llContent.addView(rbExample);
        }
    }

    /**
     * Shows the text of each content entry as a row above a visible answer box. Both map levels
     * are sorted by key through TreeMap, so string keys order as text and "10" sorts before "2".
     */
    @SuppressLint("SetTextI18n")
    private void initUI20(View view) {//',20=>'小写转大写', 21=>'大写转小写',22=>'翻译题',
        if (bean == null) {
            ToastUtil.showShort("数据为空");
            return;
        }
        llContent = view.findViewById(R.id.ll_content);
        etContent = view.findViewById(R.id.et_content);
        etContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
        etContent.setTextColor(ActExaming.textColor);
        etContent.setBackgroundResource(ActExaming.editTextBg);

        etContent.setVisibility(View.VISIBLE);
        Map<String, Map<String, Object>> map = bean.getContent();
        Map<String, Map<String, Object>> contentTree = new TreeMap<>(map);
        Set setContent1 = contentTree.entrySet();
        for (Iterator iterator1 = setContent1.iterator(); iterator1.hasNext(); ) {
            Map.Entry setOne = (Map.Entry) iterator1.next();
            Map<String, Object> map2 = (Map<String, Object>) setOne.getValue();
            Map<String, Object> map2Tree = new TreeMap<>(map2);
            Set setContent2 = map2Tree.entrySet();
            for (Iterator iterator2 = setContent2.iterator(); iterator2.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator2.next();
                TextView tvContent = (TextView) inflater.inflate(R.layout.row_example_text, null);
                tvContent.setText(Html.fromHtml(entry.getValue().toString()));
                tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
                tvContent.setTextColor(ActExaming.textColor);
                llContent.addView(tvContent);
            }
        }

        // The saved text is restored before the listener is attached, so restoring does not write
        // back. After that, every edit is saved at once, including deleting down to empty.
        String before = (String) SharedPreferencesUtil.get(key + (position + 1), "");
        etContent.setText(before);
        etContent.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                SharedPreferencesUtil.put(key + (position + 1), s.toString());
            }
        });
    }

    /**
     * Shows only the numbered title and an answer box, with no option rows. It has no null check
     * of its own and is reached only from init once the question is known to be non-null.
     * llContent is not looked up here, so the receiver's row loops skip this page.
     */
    private void initUI6(View view) {//',6=>'材料分析题',7=>'案例分析题',11=>'简答题', 12=>'论述题', 13=>'判断题',
        tvTitle = view.findViewById(R.id.tv_title);
        etContent = view.findViewById(R.id.et_content);

        String titleString = (position + 1) + "." + bean.getTitle();
        tvTitle.setText(Html.fromHtml(titleString, new MImageGetter(tvTitle, getActivity()), null));
        tvTitle.setMovementMethod(LinkMovementMethodExt.getInstance(handler, ImageSpan.class));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
        tvTitle.setTextColor(ActExaming.textColor);

        etContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
        etContent.setTextColor(ActExaming.textColor);
        etContent.setBackgroundResource(ActExaming.editTextBg);

        // Same answer slot as the other kinds: the key plus the one-based number.
        String before = (String) SharedPreferencesUtil.get(key + (position + 1), "");
        etContent.setText(before);
        etContent.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                SharedPreferencesUtil.put(key + (position + 1), s.toString());
            }
        });
    }

    /**
     * Shows the title, the option map's values as rows in the map's own order, and an answer box
     * whose text is saved on every edit.
     */
    @SuppressLint("SetTextI18n")
    private void initUI14(View view) {//,14=>'辨析题',15=>'论述题',16=>'判断题',17=>'案例分析',18=>'书面表达',
        if (bean == null) {
            ToastUtil.showShort("数据为空");
            return;
        }
        etContent = view.findViewById(R.id.et_content);
        tvTitle = view.findViewById(R.id.tv_title);
        llContent = view.findViewById(R.id.ll_content);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
        tvTitle.setTextColor(ActExaming.textColor);

        etContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
        etContent.setTextColor(ActExaming.textColor);
        etContent.setBackgroundResource(ActExaming.editTextBg);

        // Joining the parsed HTML to a String keeps only its text, so markup and images in this
        // title are not shown and no image tap is wired, unlike in initUI1 and initUI6.
        tvTitle.setText((position + 1) + "." + Html.fromHtml(bean.getTitle()));
        //引用内容
        Iterator iterator = bean.getOption().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            TextView tvContent = (TextView) inflater.inflate(R.layout.row_example_text, null);
            // Values are shown through toString and are not parsed as HTML.
            tvContent.setText(entry.getValue().toString());
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
            tvContent.setTextColor(ActExaming.textColor);
            llContent.addView(tvContent);
        }
        String before = (String) SharedPreferencesUtil.get(key + (position + 1), "");
        etContent.setText(before);
        etContent.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                SharedPreferencesUtil.put(key + (position + 1), s.toString());
            }
        });
    }

    /**
     * Adds nothing for kinds not handled above, including 26.
     */
    private void initUI999(View view) {
    }


    /**
     * Receives image taps from question text. For what 200, the message carries a MessageSpan
     * whose object is an array of spans; the ImageSpan sources are gathered in array order, and
     * the zoom viewer opens on the first one with the whole list to page through. Other codes are
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                MessageSpan ms = (MessageSpan) msg.obj;
                Object[] spans = (Object[]) ms.getObj();
                ArrayList<String> list = new ArrayList<>();
                for (Object span : spans) {
                    if (span instanceof ImageSpan) {
                        list.add(((ImageSpan) span).getSource());
                    }
                }
                ImageZoom.show(ContextHandler.currentActivity(), list.get(0), list);
            }
        }
    };

    /**
     * 监听广播
     */
    public class ReceiveBroadCast extends BroadcastReceiver {

        /**
         * The code comes from the "data" extra, or 0 when absent. Codes 0 and 1 reapply the
         * current text colour and input background, 2 to 4 reapply the current sizes, 5 clears the
         * answer, and any other code does nothing. Values are read from ActExaming's static
         * fields, so this only reapplies whatever those fields hold at that moment.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            int change = intent.getIntExtra("data", 0);
            switch (change) {
                case 0:
                case 1:
                    tvType.setTextColor(ActExaming.textColor);
                    if (tvTitle != null) {
                        tvTitle.setTextColor(ActExaming.textColor);
                    }
                    if (llContent != null) {
                        for (int i = 0; i < llContent.getChildCount(); i++) {
                            View view = llContent.getChildAt(i);//每个子控件
                            // RadioButton is a TextView, so both branches make the same call; the
                            // first simply matches choice rows.
                            if (view instanceof RadioButton) {
                                ((RadioButton) view).setTextColor(ActExaming.textColor);
                            } else if (view instanceof TextView) {
                                ((TextView) view).setTextColor(ActExaming.textColor);
                            }
                        }
                    }
                    if (etContent != null) {
                        etContent.setTextColor(ActExaming.textColor);
                        etContent.setBackgroundResource(ActExaming.editTextBg);
                    }
                    break;
                case 2:
                case 3:
                case 4:
                    if (tvType != null) {
                        tvType.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts12);
                    }
                    if (tvTitle != null) {
                        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
                    }
                    if (llContent != null) {
                        for (int i = 0; i < llContent.getChildCount(); i++) {
                            View view = llContent.getChildAt(i);//每个子控件
                            if (view instanceof RadioButton) {
                                ((RadioButton) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
                            } else if (view instanceof TextView) {
                                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
                            }
                        }
                    }
                    if (etContent != null) {
                        etContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, ActExaming.ts16);
                    }
                    break;
                case 5://删除
                    // Clears the answer only; the question's own rows stay. An EditText clear
                    // still fires afterTextChanged, which saves "" for that question.
                    if (etContent != null) {
                        etContent.setText("");
                    }
                    if (llContent != null) {
                        for (int i = 0; i < llContent.getChildCount(); i++) {
                            View view = llContent.getChildAt(i);//每个子控件
                            if (view instanceof RadioButton) {
                                ((RadioButton) view).setChecked(false);
                            }
                        }
                    }
                    // The exam screen has already cleared the stored answers, so a choice page
                    // rebuilds its rows and their checks from them (other types return at once).
                    initUI1(view);
                    break;
            }
        }
    }
}
