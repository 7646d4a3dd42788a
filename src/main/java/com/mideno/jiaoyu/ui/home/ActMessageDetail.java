/*
 * Shows one message's title and content, with the hot-majors labels underneath. init reads the
 * NewsBean passed in by the caller. A bean with an empty id is displayed as passed. A bean with an
 * id triggers a fetch of that message, and the fetched copy is displayed. The hot-majors request
 * runs in both cases and fills the flow layout the same way the hot-majors screen does. Without a
 * bean, the screen shows a data error toast and closes.
 */
package com.mideno.jiaoyu.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.NewsBean;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.bean.TempleBean;
import com.mideno.jiaoyu.widget.FlowLayout;

import java.util.List;

import sing.butterknife.BindView;
import sing.util.LogUtil;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

public class ActMessageDetail extends BaseActivity {
    @BindView(R.id.tv_new_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.flowlayout)
    FlowLayout flowlayout;
    /**
     * The bean passed in by the caller; it stays null until init reads the extras, and null leads
     * to the error-and-close branch.
     */
    private NewsBean bean;

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("详情");

        Intent intent = getIntent();
        if (intent != null) {
            bean = (NewsBean) intent.getExtras().getSerializable("intent_value_a");
        }
        if (bean != null) {
            // An empty id means there is no server copy to fetch, so the passed bean is shown as
            // is.
            if (TextUtils.isEmpty(bean.id)) {
                setValue(bean);
            } else {
                request(bean.id);
            }
            // Runs independently of the message request, so the two responses can arrive in either
            // order without affecting each other.
            requestHotmarjors();
        } else {
            ToastUtil.showShort(R.string.data_exception);
            ContextHandler.finish();
        }
    }

    private void request(String id) {
        String token = (String) SharedPreferencesUtil.get("token", "");
        // This screen binds no refresh layout, so null is passed where the list screens pass
        // theirs.
        new RequestUtils(this, null)
                .tag(TAG)
                .parms(new ParmsBean("token", token))
                .parms(new ParmsBean("id", id))
                .url("https://api.edu-service.example/?service=Home.GetMessage")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // This local bean shadows the field, so only the views show the fetched
                        // copy; the field keeps the bean that was passed in.
                        NewsBean bean = JSON.parseObject(response.get("message").toString(), NewsBean.class);
                        setValue(bean);
                    }
                });
    }

    private void setValue(NewsBean bean) {
        // A null parse result leaves whatever the views already show.
        if (bean == null) {
            return;
        }
        tvTitle.setText(bean.title);
        tvContent.setText(bean.content);
    }

    private void requestHotmarjors() {
        String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(null, null)
                .tag(TAG)
                .parms(new ParmsBean("id", token))
                .url("https://api.edu-service.example/?service=Home.Hotmarjors")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        LogUtil.e(response.toString());
                        List<TempleBean> list = JSON.parseArray(response.get("hotmarjors").toString(), TempleBean.class);
                        // There is no empty-state switch here; an empty list just leaves the flow
                        // layout cleared.
                        setHot(list);
                    }
                });
    }

    private void setHot(List<TempleBean> list) {
        if (list == null) {
            return;
        }
        // Cleared first so that new labels replace the old ones.
        flowlayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final TempleBean bean = list.get(i);
            TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.flow_layout, flowlayout, false);
            textView.setText(bean.name);
            // Each label captures its own bean and opens the web page titled with that name.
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
        return R.layout.act_message_detail;
    }
}
