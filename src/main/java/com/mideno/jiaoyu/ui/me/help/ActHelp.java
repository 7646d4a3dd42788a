/*
 * Lists the help entries from Utils.getHelpList(). A row click opens the entry's page in
 * ActCommonWeb. For an entry with an empty url it shows instead a dialog whose submit button posts
 * the typed text with the saved token and shows a toast on success.
 */
package com.mideno.jiaoyu.ui.me.help;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.mideno.http.API;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.HelpBean;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.ui.home.ActCommonWeb;
import com.mideno.jiaoyu.util.Utils;

import java.util.List;

import sing.BaseAdapter;
import sing.BaseViewHolder;
import sing.butterknife.BindView;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

/**
 * 帮助中心: an entry with a page opens it; the feedback entry (no page) sends what the user writes.
 */
public class ActHelp extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @Override
    protected int getViewLayout() {
        return R.layout.base_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("帮助中心");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new MyAdapter(this, Utils.getHelpList(), R.layout.row_help));
    }

    private void feedback() {
        // The input box is built in code and handed to the dialog as its view.
        EditText etContent = new EditText(this);
        etContent.setHint("请输入您的建议或遇到的问题");
        new AlertDialog.Builder(this).setTitle("意见反馈").setView(etContent)
                .setNegativeButton("取消", null)
                .setPositiveButton("提交", (dialog, which) -> {
                    // The token is read when 提交 is pressed, not when the dialog opens.
                    String token = (String) SharedPreferencesUtil.get("token", "");
                    new RequestUtils(this, null).tag(TAG)
                            .parms(new ParmsBean("token", token))
                            .parms(new ParmsBean("content", etContent.getText().toString()))
                            .url(API.NETWORK_PUT_FEED_BACK).setCallBack(false, new RequestCallBack() {
                                @Override
                                public void onSuccess(JSONObject object) {
                                    ToastUtil.showShort("提交成功");
                                }
                            });
                }).show();
    }

    /**
     * Not static, so its rows can call the activity's feedback().
     */
    class MyAdapter extends BaseAdapter<HelpBean> {

        MyAdapter(Context context, List<HelpBean> list, int itemRes) {
            super(context, list, itemRes);
        }

        @Override
        protected void bindData(BaseViewHolder holder, HelpBean bean, int position) {
            holder.setText(R.id.tv_title, bean.text).setText(R.id.tv_hint, bean.hint)
                    .setOnItemClickListener(v -> {
                        // An empty or null url marks the feedback entry.
                        if (TextUtils.isEmpty(bean.url)) {
                            feedback();
                            return;
                        }
                        Bundle bundle = new Bundle();
                        // ActCommonWeb gets the entry title under intent_value_a and its address
                        // under intent_value_b.
                        bundle.putString("intent_value_a", bean.text);
                        bundle.putString("intent_value_b", bean.url);
                        ContextHandler.toActivity(ActCommonWeb.class, bundle);
                    });
        }
    }
}
