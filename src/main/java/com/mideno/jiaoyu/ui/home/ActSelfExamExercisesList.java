/*
 * Lists the past exam papers of one subject. The subject id arrives in the intent extras under
 * intent_value_a and is sent to the server as sid. init builds the adapter over the shared list
 * and loads once, and pull-to-refresh repeats the same request with the same id. Tapping a row
 * passes the whole paper object to ActExerciseExample as a serializable extra.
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
import com.mideno.jiaoyu.listener.OnItemClickListener;
import com.mideno.jiaoyu.ui.library.ActExerciseExample;

import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.util.SharedPreferencesUtil;

public class ActSelfExamExercisesList extends BaseActivity {

    private List<ExercisesDateBean> list = new ArrayList<>();
    private MyAdapter adapter;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    @BindView(R.id.no_data)
    LinearLayout noData;

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("科目习题");
        // The id is read once here and reused by every refresh; the caller must supply a bundle,
        // because getExtras() is dereferenced directly.
        int id = getIntent().getExtras().getInt("intent_value_a");

        adapter = new MyAdapter(this, list, R.layout.row_exercises_list, (position, item, type) -> {
            onItemClick((ExercisesDateBean) item);
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                request(id);
            }
        });
        setStatue(noData, recyclerView);
        request(id);
    }

    private void onItemClick(ExercisesDateBean item) {
        Bundle bundle = new Bundle();
        // The bean is passed whole, so ExercisesDateBean has to stay Serializable for
        // putSerializable to accept it.
        bundle.putSerializable("intent_value_a", item);
        ContextHandler.toActivity(ActExerciseExample.class, bundle);
    }

    class MyAdapter extends BaseAdapter<ExercisesDateBean> {

        private OnItemClickListener listener;

        public MyAdapter(Context context, List<ExercisesDateBean> list, int layoutId, OnItemClickListener listener) {
            super(context, list, layoutId);
            this.listener = listener;
        }

        @Override
        protected void bindData(BaseViewHolder holder, ExercisesDateBean bean, int position) {
            // Each row shows the paper's subject and dd fields, and its click reports the position
            // and bean with type 0.
            holder.setText(R.id.tv_title, bean.subject)
                    .setText(R.id.tv_date, bean.dd)
                    .setOnItemClickListener(v -> listener.OnClock(position, bean, 0));
        }

    }

    private void request(int id) {
        String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(this, null).tag(TAG)
                .parms(new ParmsBean("token", token))
                .parms(new ParmsBean("sid", id))
                .url("https://edu-app.example/?service=Home.GetMystudyYearSY")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject body) {
                        // Clearing before adding keeps a refresh from duplicating rows.
                        list.clear();
                        list.addAll(JSON.parseArray(body.get("yearexam").toString(), ExercisesDateBean.class));
                        // The adapter is notified only when setHaveData returns true for whether
                        // any papers came back.
                        if (setHaveData(list.size() > 0)) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

}
