/*
 * Shows the dated exam papers for one subject. init reads the subject id and purchase context from
 * the extras that ActCertExercises.startExam sets, and request(sid) loads the papers and toggles
 * the empty-state view. Tapping a paper opens it in ActCertExerciseExample. If the set is a paid
 * package that has not been paid for, a dialog is shown first that can lead to ActConfirmOrder.
 */
package com.mideno.jiaoyu.ui.home;

import android.content.Context;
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
import com.mideno.jiaoyu.bean.ExercisesDateBean;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.common.MaterialDialog;
import com.mideno.jiaoyu.listener.OnItemClickListener;
import com.mideno.jiaoyu.ui.exam.ActConfirmOrder;
import com.mideno.jiaoyu.ui.library.ActCertExerciseExample;

import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.util.SharedPreferencesUtil;

/**
 * 科目习题列表
 */
public class ActCertExercisesList extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    @BindView(R.id.no_data)
    LinearLayout noData;

    private List<ExercisesDateBean> list = new ArrayList<>();
    private MyAdapter adapter;

    /**
     * Name, packing, pay status, score and cert id are kept only to build the order extras in
     * onItemClick.
     */
    private String name;
    private int packing;
    private int paystatus;
    private int score;
    private int certId;

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    @Override
    protected void init(Bundle state) {
        _setTitle("科目习题");
        // The subject id stays local; the refresh listener captures it, so every reload asks for
        // the same subject.
        int sid = getIntent().getExtras().getInt("intent_value_a");
        packing = getIntent().getExtras().getInt("intent_value_b");
        paystatus = getIntent().getExtras().getInt("intent_value_c");
        certId = getIntent().getExtras().getInt("intent_value_d");
        name = getIntent().getExtras().getString("intent_value_e");
        score = getIntent().getExtras().getInt("intent_value_f");
        // The listener hands back the bound bean as Object, so it is cast back to
        // ExercisesDateBean here.
        adapter = new MyAdapter(this, list, R.layout.row_exercises_list, (v, data, position) -> onItemClick((ExercisesDateBean) data));
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                request(sid);
            }
        });
        setStatue(noData, recyclerView);
        request(sid);
    }

    class MyAdapter extends BaseAdapter<ExercisesDateBean> {
        private OnItemClickListener listener;

        public MyAdapter(Context context, List<ExercisesDateBean> list, int layoutId, OnItemClickListener listener) {
            super(context, list, layoutId);
            this.listener = listener;
        }

        @Override
        protected void bindData(BaseViewHolder holder, final ExercisesDateBean data, final int position) {
            // The whole row forwards its position, its bean and a fixed 0 to the activity's
            // listener.
            holder.setText(R.id.tv_title, data.subject).setText(R.id.tv_date, data.dd)
                    .setOnItemClickListener(v -> listener.OnClock(position, data, 0));
        }
    }

    private void onItemClick(ExercisesDateBean item) {
        // Payment is required only when packing is non-zero and paystatus is 0; for example,
        // packing 1 with paystatus 0 shows the dialog, while packing 0 opens the paper whatever
        // the pay status.
        if (packing != 0 && paystatus == 0) {
            new MaterialDialog.Builder(this, getSupportFragmentManager()).setTitle("提示").setMsg("该套题需要先支付").setOnButtonClickListener((dialog, which) -> {
                // Only button index 1 starts the order screen, with request code 1000.
                if (which == 1) {
                    Bundle bundle1 = new Bundle();
                    // packing is stored as a double and score as a long; Bundle getters of another
                    // type return their default, so the order screen must read them with matching
                    // types.
                    bundle1.putDouble("intent_value_a", packing);
                    bundle1.putLong("intent_value_b", score);
                    bundle1.putInt("intent_value_c", certId);
                    bundle1.putString("intent_value_d", name);
                    // Key intent_value_e is skipped, and intent_value_f carries the fixed value 3.
                    bundle1.putInt("intent_value_f", 3);
                    ContextHandler.toActivity(ActConfirmOrder.class, 1000, bundle1);
                }
            }).create().show();
        } else {
            Bundle bundle = new Bundle();
            // The whole paper bean travels as a Serializable extra.
            bundle.putSerializable("intent_value_a", item);
            ContextHandler.toActivity(ActCertExerciseExample.class, bundle);
        }
    }

    private void request(int sid) {
        String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(this, refreshLayout).tag(TAG).parms(new ParmsBean("token", token))
                .parms(new ParmsBean("sid", sid))
                .url("https://app.example/?service=Home.GetMycertYearSY")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // The list is cleared before refilling so a refresh replaces the papers
                        // instead of appending to them.
                        list.clear();
                        list.addAll(JSON.parseArray(object.get("yearexam").toString(), ExercisesDateBean.class));
                        // The adapter is notified only when setHaveData returns true for a
                        // non-empty list.
                        if (setHaveData(list.size() > 0))
                            adapter.notifyDataSetChanged();
                    }
                });
    }
}
