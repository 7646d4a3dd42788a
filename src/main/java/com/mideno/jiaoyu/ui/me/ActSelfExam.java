/*
 * Shows the user's practice exams in a pull-to-refresh list and sends each row on to continuing,
 * reviewing or buying that exam. request() posts the saved token, keeps the response's score and
 * price in fields, and refills the list that MyAdapter draws; init calls it once and each pull
 * calls it again. Each row's button goes to exam(), lookAnswer() or buy(), chosen by the row's
 * finish and pay flags, and exam() and buy() pass the kept score and price along. Results for
 * request code 1001 (any result) or 1000 (RESULT_OK only) call request() again.
 */
package com.mideno.jiaoyu.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.Example;
import com.mideno.jiaoyu.bean.MyCertExamBean;
import com.mideno.jiaoyu.bean.MyStudyBean;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.ui.exam.ActConfirmOrder;
import com.mideno.jiaoyu.ui.exam.ActExamGrades;
import com.mideno.jiaoyu.ui.exam.ActExaming;
import com.sing.MaterialProgressBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.util.SharedPreferencesUtil;

/**
 * 我的模拟考试
 */
public class ActSelfExam extends BaseActivity {

    private MyAdapter adapter;
    /**
     * request() refills this same list in place with clear and addAll, then notifies the adapter
     * that was built with it.
     */
    private List<MyCertExamBean> list = new ArrayList<>();
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.no_data)
    LinearLayout noData;
    /**
     * Both fields are set by the last successful request() and passed to the exam and order
     * screens. They stay 0 until the first response arrives.
     */
    long score;
    double price;

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    @Override
    protected void init(Bundle bundle) {
        _setTitle("我的模拟考题");
        setStatue(noData, recyclerView);
        adapter = new MyAdapter(this, list, R.layout.row_cert_exam);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                request();
            }
        });
        // Loads the list once on open; the listener above only fires when the user pulls to
        // refresh.
        request();
    }

    /**
     * 请求服务器
     */
    private void request() {
        String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(this, refreshLayout)
                .tag(TAG)
                .parms(new ParmsBean("token", token))
                .url("https://edu.example/?service=User.GetMyStudyExam")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject dataObject) {
                        score = dataObject.getLong("score");
                        price = dataObject.getDouble("price");
                        // The list is cleared only after this parse succeeds, so a parse failure
                        // leaves the old rows on screen.
                        List<MyCertExamBean> mList = JSON.parseArray(dataObject.get("exam").toString(), MyCertExamBean.class);
                        list.clear();
                        list.addAll(mList);
                        // The adapter is notified only when setHaveData returns true for the
                        // row-exists flag.
                        if (setHaveData(list.size() > 0)) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    class MyAdapter extends BaseAdapter<MyCertExamBean> {

        public MyAdapter(Context context, List<MyCertExamBean> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        protected void bindData(BaseViewHolder holder, MyCertExamBean data, int position) {
            holder.setText(R.id.tv_subject, data.subject).setText(R.id.tv_total, "共" + data.c + "题");
            //已完成
            if (data.isfinish == 1) {
                holder.setText(R.id.tv_progress, "当前进度100%");
                ((MaterialProgressBar) holder.getView(R.id.progress_bar)).setProgress(100);
                holder.setText(R.id.tv_finish_num, "已完成" + data.c);
                //已购买
                if (data.ispay == 1) {
                    holder.setText(R.id.tv_btn, "查看试卷");
                    holder.setOnChildClickListener(R.id.tv_btn, (v) -> lookAnswer(data));
                    //未购买
                } else {
                    holder.setText(R.id.tv_btn, "购买");
                    holder.setOnChildClickListener(R.id.tv_btn, (v) -> buy(data));
                }
                //未完成
            } else {
                // The stored progress count for this exam is kept under "type1," plus the exam id
                // and defaults to 0, so an untouched exam shows 0%.
                int finishNum = ((int) SharedPreferencesUtil.get("type1," + data.examid, 0));
                // Integer arithmetic truncates. For example, 7 stored with data.c 20 gives 700 /
                // 20 = 35, so "35%", and 1 with 3 gives 33. data.c must be non-zero here.
                int i = finishNum * 100 / data.c;
                String progress = i + "%";
                if (progress.contains(".")) {
                    String substring = progress.substring(0, progress.indexOf("."));
                    progress = substring + "%";
                }
                holder.setText(R.id.tv_progress, "当前进度" + progress);
                ((MaterialProgressBar) holder.getView(R.id.progress_bar)).setProgress(finishNum * 100 / data.c);
                holder.setText(R.id.tv_finish_num, "已完成" + finishNum);
                holder.setText(R.id.tv_btn, "继续做题");
                holder.setOnChildClickListener(R.id.tv_btn, (v) -> exam(data));
            }
        }
    }

    /**
     * 去考试
     */
    private void exam(MyCertExamBean data) {
        String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(this, null)
                .tag(TAG)
                .parms(new ParmsBean("token", token))
                .parms(new ParmsBean("examid", data.examid))
                .url("https://edu.example/?service=User.GetMyStudyExamS")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject dataObject) {
                        // The "lib" questions go to ActExaming together with price, score, exam
                        // id, the subject wrapped in a MyStudyBean, and flag 1 under
                        // intent_value_f, the same flag that buy() sends.
                        List<Example> exampleList = JSON.parseArray(dataObject.getString("lib"), Example.class);
                        Bundle bundle = new Bundle();
                        bundle.putDouble("intent_value_a", price);
                        bundle.putLong("intent_value_b", score);
                        bundle.putInt("intent_value_c", data.examid);
                        MyStudyBean bundleBean = new MyStudyBean();
                        bundleBean.name = data.subject;
                        bundle.putSerializable("intent_value_d", bundleBean);
                        bundle.putSerializable("intent_value_e", (Serializable) exampleList);
                        bundle.putInt("intent_value_f", 1);
                        // Request code 1001 is matched in onActivityResult, which reloads the list
                        // whatever result comes back, so returning from the exam refreshes
                        // progress.
                        ContextHandler.toActivity(ActExaming.class, 1001, bundle);
                    }
                });
    }

    /**
     * 查看试卷
     */
    private void lookAnswer(MyCertExamBean data) {
        Bundle bundle = new Bundle();
        bundle.putString("intent_value_a", data.subject);
        bundle.putInt("intent_value_b", data.examid);
        // ActMyExam.TYPE_SELF is sent here, while FragMe opens ActMyExam with TYPE_CERTIFICATE.
        bundle.putInt("intent_value_c", ActMyExam.TYPE_SELF);
        ContextHandler.toActivity(ActExamGrades.class, bundle);
    }

    /**
     * 购买
     */
    private void buy(MyCertExamBean data) {
        Bundle bundle = new Bundle();
        bundle.putDouble("intent_value_a", price);
        bundle.putLong("intent_value_b", score);
        bundle.putInt("intent_value_c", data.examid);
        bundle.putString("intent_value_d", data.subject);
        bundle.putInt("intent_value_f", 1);
        // Request code 1000 reloads the list only when the order screen returns RESULT_OK.
        ContextHandler.toActivity(ActConfirmOrder.class, 1000, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled order leaves the list as it was. Any return from the exam screen reloads it.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            request();
        } else if (requestCode == 1001) {
            request();
        }
    }
}
