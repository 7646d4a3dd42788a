/*
 * Builds an answer-card grid from the question list passed in the intent. A full-width header row
 * is inserted each time the question type changes, and each question gets one numbered cell.
 * Whether a question is answered is read from SharedPreferences using the passed key prefix plus
 * the question's 1-based number, and the current question is highlighted. Tapping a cell, reset or
 * submit each finishes with RESULT_OK and an int under "intent_value_a": the 0-based question
 * position, -100 to redo or -9999 to hand in. Header rows are recognised everywhere by an empty
 * id, which decides both their span and their layout.
 */
package com.mideno.jiaoyu.ui.exam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.bean.AnswerCardBean;
import com.mideno.jiaoyu.bean.Example;
import com.mideno.jiaoyu.util.Utils;

import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.SharedPreferencesUtil;

//答题卡
public class ActAnswerCard extends BaseActivity {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Holds header rows and question cells in display order; the adapter and the span lookup both
     * index this same list, so they always agree on which row is a header.
     */
    private List<AnswerCardBean> list = new ArrayList<>();

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("答题卡");
        // Extras: "a" is the question list, "b" the answer key prefix and "c" the 0-based current
        // question; getExtras() is used without a null check, so all three must be supplied.
        List<Example> exampleList = (List<Example>) getIntent().getExtras().getSerializable("intent_value_a");
        String answerKey = getIntent().getExtras().getString("intent_value_b");
        int currentPosition = getIntent().getExtras().getInt("intent_value_c");
        for (int i = 0; i < exampleList.size(); i++) {
            AnswerCardBean temp = new AnswerCardBean();
            // A header row carrying only etype goes before the first question and before any
            // question whose etype differs from the previous one; for etypes 1,1,2 the rows are
            // header(1), q0, q1, header(2), q2.
            if (i == 0) {
                AnswerCardBean temp1 = new AnswerCardBean();
                temp1.etype = exampleList.get(i).etype;
                list.add(temp1);
            } else {
                if (exampleList.get(i).etype != exampleList.get(i - 1).etype) {
                    AnswerCardBean temp2 = new AnswerCardBean();
                    temp2.etype = exampleList.get(i).etype;
                    list.add(temp2);
                }
            }
            temp.etype = exampleList.get(i).etype;
            temp.id = exampleList.get(i).id;
            // The key is the prefix followed by the 1-based question number, so question index 0
            // reads prefix + "1"; the empty default marks the question as unanswered.
            temp.answer = (String) SharedPreferencesUtil.get(answerKey + (i + 1), "");
            temp.etype = exampleList.get(i).etype;
            // Keeps the original question index, because the row's position in list is shifted by
            // the header rows in front of it.
            temp.position = i;
            if (currentPosition == i) {
                temp.isCurrent = true;
            } else {
                temp.isCurrent = false;
            }
            list.add(temp);
        }
        MyAdapter myAdapter = new MyAdapter(this, list, R.layout.temp1);
        recyclerView.setAdapter(myAdapter);
        // Six columns per row; the lookup below gives headers all 6 spans so each starts its own
        // row, and question cells take 1.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (TextUtils.isEmpty(list.get(position).id)) {
                    return 6;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }


    /**
     * Assigning itself to multiTypeSupport in the constructor lets getLayoutId choose the layout
     * for each item.
     */
    class MyAdapter extends BaseAdapter<AnswerCardBean> implements BaseAdapter.MultiTypeSupport<AnswerCardBean> {
        private Context context;

        public MyAdapter(Context context, List<AnswerCardBean> list, int layoutId) {
            super(context, list, layoutId);
            multiTypeSupport = this;
            this.context = context;
        }

        @Override
        protected void bindData(BaseViewHolder holder, AnswerCardBean obj, int position) {
            TextView tv = holder.getView(R.id.tv);
            if (TextUtils.isEmpty(obj.id)) {
                tv.setBackgroundColor(Color.parseColor("#FFFFFF"));
                tv.setText(Utils.getDataType(obj.etype));
                tv.setTextColor(Color.parseColor("#282828"));
            } else {
                tv.setText("" + (obj.position + 1));
                tv.setTextColor(Color.parseColor("#FFFFFF"));
                if (obj.isCurrent) {
                    tv.setBackgroundResource(R.drawable.bg_circle_subd);
                } else {
                    if (!TextUtils.isEmpty(obj.answer)) {
                        tv.setBackgroundResource(R.drawable.bg_circle_suba);
                    } else {
                        tv.setBackgroundResource(R.drawable.bg_circle_suba_empty);
                        tv.setTextColor(Color.parseColor("#95A4B7"));
                    }
                }
                // Returns the question's original index, not the adapter position, so the caller
                // gets the same index it passed in "intent_value_c".
                tv.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.putExtra("intent_value_a", obj.position);
                    ActAnswerCard.this.setResult(RESULT_OK, intent);
                    ActAnswerCard.this.finish();
                });
            }
        }

        @Override
        public int getLayoutId(AnswerCardBean item, int position) {
            // temp1 is the header layout, which is also the default given to the constructor, and
            // temp2 is the round question cell.
            if (TextUtils.isEmpty(item.id)) {
                return R.layout.temp1;
            }
            return R.layout.temp2;
        }
    }

    /**
     * Signals "redo" to the caller with the value -100 under the same extra used for a tapped
     * position.
     */
    @OnClick(R.id.tv_reset)
    public void reset() {
        //重新做题
        Intent intent = new Intent();
        intent.putExtra("intent_value_a", -100);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Signals "hand in" with -9999, a value that can never clash with a question position, since
     * positions are 0 or greater.
     */
    @OnClick(R.id.tv_submit)
    public void submit() {
        //交卷
        Intent intent = new Intent();
        intent.putExtra("intent_value_a", -9999);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getViewLayout() {
        return R.layout.act_answer_card;
    }
}
