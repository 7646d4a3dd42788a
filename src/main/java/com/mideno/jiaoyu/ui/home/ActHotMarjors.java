/*
 * Shows the hot majors as a wrapping row of tappable labels, loaded when the screen opens and
 * again on each pull-to-refresh. init wires the refresh listener and fires the first request.
 * request posts the stored token and, on success, parses the hotmarjors array into TempleBean
 * objects. setHot then rebuilds the flow layout from that list. Tapping a label opens ActCommonWeb
 * with the label text and a fixed page address in the bundle.
 */
package com.mideno.jiaoyu.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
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
import sing.util.LogUtil;
import sing.util.SharedPreferencesUtil;

public class ActHotMarjors extends BaseActivity {
    private static final String TAG = ActHotMarjors.class.getSimpleName();
    @BindView(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;
    @BindView(R.id.no_data)
    LinearLayout noData;
    @BindView(R.id.flowlayout)
    FlowLayout flowlayout;

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("最热专业");
        // Hands the empty-state view and the content view to the base class before any result
        // arrives; setHaveData in the callback relies on this pairing.
        setStatue(noData, flowlayout);

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                request();
            }
        });
        // The request carries no page parameter, so only pull-to-refresh is offered and load-more
        // is turned off.
        refreshLayout.setLoadMore(false);
        request();
    }

    private void request() {
        // The stored token is sent under the parameter name id, and an empty string is sent when
        // none is stored.
        String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(this, refreshLayout)
                .tag(TAG)
                .parms(new ParmsBean("id", token))
                .url("https://api.edu-service.example/?service=Home.Hotmarjors")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        LogUtil.e(response.toString());
                        // The response must carry a hotmarjors field, and setHot runs only when
                        // setHaveData is given a non-empty list.
                        List<TempleBean> list = JSON.parseArray(response.get("hotmarjors").toString(), TempleBean.class);
                        if (setHaveData(list.size() > 0)) {
                            setHot(list);
                        }
                    }
                });
    }

    private void setHot(List<TempleBean> list) {
        if (list == null) {
            return;
        }
        // Clearing first makes a refresh replace the labels instead of appending a second copy of
        // them.
        flowlayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final TempleBean bean = list.get(i);
            // Inflating with the parent but attachToRoot false gives the TextView the flow
            // layout's params without attaching it; addView below attaches it.
            TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.flow_layout, flowlayout, false);
            textView.setText(bean.name);
            // The lambda captures this iteration's bean, so each label opens the page with its own
            // name.
            textView.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("intent_value_a", bean.name);
                bundle.putString("intent_value_b", "http://www.ask-site.example/keju/ask.html");
                ContextHandler.toActivity(ActCommonWeb.class, bundle);
            });
            flowlayout.addView(textView);
        }
    }

    @Override
    protected int getViewLayout() {
        return R.layout.act_hot_marjors;
    }
}
