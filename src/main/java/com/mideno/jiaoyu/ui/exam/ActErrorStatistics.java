/*
 * Parses a JSON string from the intent: exam.useranswer maps question ids to the user's answers,
 * and lib holds the question list. Only single-choice questions (etype 1) are graded. One header
 * row is followed by a cell for each such question, numbered by its place in the whole list and
 * marked correct or wrong. The screen shows the total, the attempted count, an integer accuracy
 * percentage and a summary. If the map or the list is missing it shows a toast and finishes before
 * any adapter is set. The grid has 8 columns, and the type-0 header spans the full width.
 */
package com.mideno.jiaoyu.ui.exam;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.Example;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.butterknife.BindView;
import sing.util.ToastUtil;

//错误统计
public class ActErrorStatistics extends BaseActivity {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tv_total_num)
    TextView tvTotalNum;
    @BindView(R.id.tv_no_enpty_num)
    TextView tvNoEnptyNum;
    @BindView(R.id.tv_ok)
    TextView tvOk;
    @BindView(R.id.tv_hint)
    TextView tvHint;
    private MyAdapter adapter;
    private List<TempBean> list = new ArrayList<>();
    /**
     * Starts as an empty map, so without an Intent only exampleList stays null and the error
     * branch is taken.
     */
    private Map<String, Object> map = new HashMap<>();
    private List<Example> exampleList;

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("错误统计");
        if (getIntent() != null) {
            String objs = getIntent().getExtras().getString("intent_value_a");
            JSONObject jsonObject = JSON.parseObject(objs);
            // The inner map's keys are question ids, and they are looked up with each Example's
            // id.
            map = jsonObject.getJSONObject("exam").getJSONObject("useranswer").getInnerMap();
            exampleList = JSON.parseArray(jsonObject.getString("lib"), Example.class);
        }
        if (map != null && exampleList != null) {
            // Type 0 marks the header row; it is never graded and spans all 8 columns.
            list.add(new TempBean("单选题", 0, false));
            int sumNum = 0;
            int attend = 0;
            int rightNum = 0;

            for (int i = 0; i < exampleList.size(); i++) {
                Example e = exampleList.get(i);
                if (e.etype == 1) {
                    sumNum++;
                    TempBean tempBean = new TempBean();
                    tempBean.type = 1;
                    // The label is the 1-based index in the whole list, so numbers skip other
                    // question types; for etypes 1,2,1 the cells read "1" and "3".
                    tempBean.content = (i + 1) + "";
                    // The right answer is the value of the last entry visited in the question's
                    // answer map, which is its only entry when it has one.
                    Set<Map.Entry<String, Object>> set = e.getAnswer().entrySet();
                    String rightAnswer = "";
                    for (Map.Entry<String, Object> entry : set) {
                        rightAnswer = entry.getValue().toString();
                    }
                    String userAnswer;
                    // A question with no recorded answer is treated as the empty string.
                    if (map.get(e.id) != null) {
                        userAnswer = map.get(e.id).toString();
                    } else {
                        userAnswer = "";
                    }
                    if (!TextUtils.isEmpty(userAnswer)) {
                        attend++;
                    }
                    // An unanswered question counts as wrong unless its right answer is also
                    // empty, but only non-empty answers raise attend.
                    if (rightAnswer.equals(userAnswer)) {
                        rightNum++;
                        tempBean.isOk = true;
                    } else {
                        tempBean.isOk = false;
                    }
                    list.add(tempBean);
                }
            }
            tvTotalNum.setText(sumNum + "道");
            tvNoEnptyNum.setText(attend + "道");
            String rate = "";
            if (attend != 0) {
                // The rate is based on attempted questions, not the total, and integer division
                // truncates it: 7 right out of 9 attempted gives 700 / 9 = 77.
                rate = (rightNum * 100 / attend) + "";
                if (rate.contains(".")) {
                    rate = rate.substring(0, rate.indexOf("."));
                }
            } else {
                rate = "0";
            }
            tvOk.setText(rate + "%");
            tvHint.setText("共" + sumNum + "道题 您答对了" + rightNum + "道");
        } else {
            ToastUtil.showShort("数据异常");
            ContextHandler.finish();
            return;
        }
        adapter = new MyAdapter(this, list, R.layout.temp1);
        recyclerView.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(this, 8);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header rows fill a whole row of 8; each question cell takes one column.
                if (list.get(position).type == 0) {
                    return 8;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(manager);
    }

    @Override
    protected int getViewLayout() {
        return R.layout.act_error_statistics;
    }


    class MyAdapter extends BaseAdapter<TempBean> implements BaseAdapter.MultiTypeSupport<TempBean> {
        private Context context;

        public MyAdapter(Context context, List<TempBean> list, int layoutId) {
            super(context, list, layoutId);
            multiTypeSupport = this;
            this.context = context;
        }

        @Override
        protected void bindData(BaseViewHolder holder, TempBean obj, int position) {
            // Headers keep their layout's default look with only the text set; question cells get
            // an outline and text colour from sub_color_a when correct, or main_color_red when
            // wrong.
            holder.setText(R.id.tv, obj.content);
            if (obj.type == 1) {
                TextView tv = holder.getView(R.id.tv);
                if (obj.isOk) {
                    tv.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_suba_empty));
                    tv.setTextColor(ContextCompat.getColor(context, R.color.sub_color_a));
                } else {
                    tv.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_circle_red_empty));
                    tv.setTextColor(ContextCompat.getColor(context, R.color.main_color_red));
                }
            }
        }

        @Override
        public int getLayoutId(TempBean item, int position) {
            if (item.type == 0) {
                return R.layout.temp1;
            }
            return R.layout.temp2;
        }
    }

    /**
     * Display row: type 0 is a header whose content is its title, and type 1 is a question cell
     * whose content is its number and isOk its result.
     */
    class TempBean implements Serializable {
        public String content;
        public int type;
        public boolean isOk;

        public TempBean() {
        }

        public TempBean(String content, int type, boolean isOk) {
            this.content = content;
            this.type = type;
            this.isOk = isOk;
        }
    }
}
