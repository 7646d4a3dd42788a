/*
 * Shows the majors offered for one education level at one school, fetched from User.GetMajor. The
 * "eid" and "schoolid" params are taken from the "intent_value_a" and "intent_value_b" extras.
 * Each major becomes a tappable label in a FlowLayout, and tapping one returns its entry with
 * RESULT_OK under "intent_value_a". Pull-to-refresh reruns the same request with the ids captured
 * in init.
 */
package com.mideno.jiaoyu.ui.me.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.bean.TempleBean;
import com.mideno.jiaoyu.widget.FlowLayout;

import java.util.List;

import sing.MaterialRefreshLayout;
import sing.MaterialRefreshListener;
import sing.butterknife.BindView;
import sing.util.ToastUtil;

public class ActMajor extends BaseActivity {


    @BindView(R.id.id_flowlayout)
    FlowLayout flowLayout;
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;

    @Override
    protected int getViewLayout() {
        return R.layout.act_major;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("报考专业");

        // Read once in init; the refresh listener closes over these final values, so refreshes
        // reuse them.
        final String eid = getIntent().getExtras().getString("intent_value_a");
        final String schoolid = getIntent().getExtras().getString("intent_value_b");

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                getData(eid, schoolid);
            }
        });
        getData(eid, schoolid);
    }

    /**
     * @param eid      学历ID
     * @param schoolid 院校ID
     */
    private void getData(String eid, String schoolid) {
        new RequestUtils(this, refreshLayout)
                .tag(TAG)
                .parms(new ParmsBean("schoolid", schoolid))
                .parms(new ParmsBean("eid", eid))
                .url("https://api.example/?service=User.GetMajor")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        List<TempleBean> list = JSON.parseArray(object.getString("major"), TempleBean.class);
                        doResult(list);
                    }
                });
    }

    private void doResult(List<TempleBean> list) {
        // A null or empty result only shows a toast. Because removeAllViews comes after this
        // check, the labels from an earlier load stay on screen.
        if (list == null || list.size() < 1) {
            ToastUtil.showShort("未查询到专业");
            return;
        }
        int size = list.size();
        LayoutInflater mInflater = LayoutInflater.from(this);
        // Clears labels from the previous load, so a refresh replaces them instead of appending
        // duplicates.
        flowLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            final TempleBean bean = list.get(i);
            // 加载flow_layout.xml布局
            TextView view = (TextView) mInflater.inflate(R.layout.flow_layout, flowLayout, false);
            view.setText(bean.name);
            // Each listener captures its own final bean. The result is set before finishing, so
            // ActExamInfo reads it for request 1003.
            view.setOnClickListener(view1 -> {
                Intent intent = new Intent();
                intent.putExtra("intent_value_a", bean);
                setResult(RESULT_OK, intent);
                ContextHandler.finish();
            });

            flowLayout.addView(view);
        }
    }
}
