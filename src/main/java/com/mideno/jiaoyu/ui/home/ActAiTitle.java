/*
 * Shows the AI question-prediction screen for the logged-in user. On start it sends the stored
 * token to the server; a null response means the profile is incomplete, and the user is asked to
 * fill it in. When the returned study list is empty, the "no" panel appears, and the hint text and
 * subscribe button follow the subscription status. Subscribing sends a second request and switches
 * the panel to the subscribed state. Both profile screens are opened with request code 1000, and a
 * RESULT_OK return for that code reloads the data.
 */
package com.mideno.jiaoyu.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.mideno.jiaoyu.common.PerfectInfoDialog;
import com.mideno.jiaoyu.ui.me.info.ActChangeMajor;
import com.mideno.jiaoyu.ui.me.info.ActPerfectInfo;

import java.util.List;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.SharedPreferencesUtil;

/**
 * AI 押题
 */
public class ActAiTitle extends BaseActivity {

    @BindView(R.id.no)
    LinearLayout no;
    @BindView(R.id.tv_subscribe)
    TextView tvSubscribe;
    @BindView(R.id.tv_hint)
    TextView tvHint;

    /**
     * Hint shown while status is 0; the newline splits it into two lines on screen.
     */
    private String hintNotSubscribed = "订阅习题上架通知\n习题上架后我们会第一时间通知您";

    /**
     * Hint shown once subscribed, either from the server status or right after a successful
     * subscribe call.
     */
    private String hintSubscribed = "你已订阅，请等待上架通知";

    @Override
    protected int getViewLayout() {
        return R.layout.act_ai_title;
    }

    @Override
    protected void init(Bundle state) {
        _setTitle("AI押题");
        _setRight("更改资料", view -> ContextHandler.toActivity(ActPerfectInfo.class, 1000));
        // The panel stays hidden unless a response arrives with an empty study list, so a
        // non-empty list keeps it hidden.
        no.setVisibility(View.GONE);
        request();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            request();
        }
    }

    private void request() {
        // The token defaults to an empty string when none is stored, and the request is still
        // sent.
        String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(this, null).tag(TAG).parms(new ParmsBean("token", token))
                .url("https://app.example/?service=Home.GetAi")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // A null object is treated as "profile not filled in", so the dialog
                        // replaces the usual content.
                        if (object == null) {
                            new PerfectInfoDialog(ActAiTitle.this, "请完善资料", choice -> {
                                // Choice 0 opens the major editor with code 1000 so
                                // onActivityResult reloads the data afterwards; choice 1 closes
                                // this screen.
                                if (choice == 0) {
                                    ContextHandler.toActivity(ActChangeMajor.class, 1000);
                                } else if (choice == 1) {
                                    ContextHandler.finish();
                                }
                            }).show();
                        } else {
                            int status = object.getInteger("status");
                            String studys = object.getJSONObject("ai").getString("study");
                            List<String> list = JSON.parseArray(studys, String.class);
                            // Both a null and an empty parsed list count as "nothing published
                            // yet"; for example, a study value of "[]" shows the panel.
                            if (list == null || list.size() < 1) {
                                no.setVisibility(View.VISIBLE);
                                // Status 0 means not yet subscribed, so the button is enabled; any
                                // other value disables it.
                                if (status == 0) {
                                    tvHint.setText(hintNotSubscribed);
                                    tvSubscribe.setEnabled(true);
                                } else {
                                    tvHint.setText(hintSubscribed);
                                    tvSubscribe.setEnabled(false);
                                }
                            }
                        }
                    }
                });
    }

    @OnClick(R.id.tv_subscribe)
    public void subscribe() {
        String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(this, null).tag(TAG).parms(new ParmsBean("token", token))
                .url("https://app.example/?service=Home.putAi")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // The response body is not inspected: any success switches to the
                        // subscribed hint and disables the button so it cannot be sent twice.
                        tvHint.setText(hintSubscribed);
                        tvSubscribe.setEnabled(false);
                    }
                });
    }

}
