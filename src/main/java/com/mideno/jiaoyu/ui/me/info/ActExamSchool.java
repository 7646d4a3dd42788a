/*
 * Lists the schools of one province, fetched from User.GetSchool with the province id sent as
 * "pid", and returns the tapped one to the caller. The id comes from the "intent_value_a" extra.
 * When it is empty, the screen shows a toast and finishes without setting up the list. One getData
 * call serves both the first load and pull-to-refresh. Each success replaces the contents of the
 * list that MyAdapter holds, then notifies the adapter.
 */
package com.mideno.jiaoyu.ui.me.info;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.bean.TempleBean;

import java.util.ArrayList;
import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.util.ToastUtil;

public class ActExamSchool extends BaseActivity {

    private MyAdapter adapter;

    @BindView(R.id.no_data)
    LinearLayout noData;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;

    /**
     * Handed to MyAdapter by reference, so it is cleared and refilled in place rather than
     * reassigned; a new list would not reach the adapter.
     */
    private List<TempleBean> list = new ArrayList<>();

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("主考院校");
        setStatue(noData, recyclerView);

        final String provinceId = getIntent().getExtras().getString("intent_value_a");
        if (!TextUtils.isEmpty(provinceId)) {
            // The adapter, layout manager and refresh listener are set up only when a province id
            // is present.
            adapter = new MyAdapter(this, list, R.layout.row_exam_school);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
                @Override
                public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                    // Closes over the final provinceId, so every refresh requests the same
                    // province.
                    getData(provinceId);
                }
            });

            getData(provinceId);
        } else {
            ToastUtil.showShort("请重新选择报考省份");
            ContextHandler.finish();
        }
    }

    /**
     * 加载该省份的院校列表
     *
     * @param pid 省份ID
     */
    private void getData(String pid) {

        new RequestUtils(this, refreshLayout)
                .tag(TAG)
                .parms(new ParmsBean("pid", pid))
                .url("https://api.example/?service=User.GetSchool")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        list.clear();
                        List<TempleBean> temp = JSON.parseArray(object.getString("school"), TempleBean.class);
                        list.addAll(temp);

                        // The adapter is notified only when setHaveData returns true for the
                        // non-empty check.
                        if (setHaveData(list.size() > 0))
                            adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Binds each school's name to R.id.tv. As an inner class it calls the enclosing activity's
     * setResult, so a tap returns that entry under "intent_value_a" with RESULT_OK, as ActExamInfo
     * expects for request 1002.
     */
    class MyAdapter extends BaseAdapter<TempleBean> {

        public MyAdapter(Context context, List<TempleBean> list, int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        protected void bindData(BaseViewHolder holder, final TempleBean bean, int position) {
            holder.setText(R.id.tv, bean.name).setOnChildClickListener(R.id.tv, view -> {
                Intent intent = new Intent();
                intent.putExtra("intent_value_a", bean);
                setResult(RESULT_OK, intent);
                ContextHandler.finish();
            });
        }
    }

}
