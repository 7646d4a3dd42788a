/*
 * Settings screen that syncs the push switch with the "push_agent_statue" preference and the push
 * service, and shows the image cache size with a way to clear it. It also offers password change
 * and a confirmed logout. init sets the initial state of the push switch and hides the password
 * row for some login types. Logout clears the stored credentials, logs out of the chat client and
 * opens the login screen.
 */
package com.mideno.jiaoyu.ui.me.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.common.MaterialDialog;
import com.mideno.jiaoyu.ui.login.ActChangePassword;
import com.mideno.jiaoyu.ui.login.ActLogin;
import com.mideno.jiaoyu.util.GlideUtil;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;
import sing.widget.SwitchButton;

/**
 * 设置界面
 */
public class ActSetting extends BaseActivity {
    protected static final String TAG = ActLogin.class.getSimpleName();


    @BindView(R.id.sb_auto_reading)
    SwitchButton sbAutoReading;
    @BindView(R.id.tv_size)
    TextView tvSize;
    @BindView(R.id.tv_logout)
    TextView tvLogout;
    PushAgent mPushAgent;


    @Override
    protected int getViewLayout() {
        return R.layout.act_setting;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        _setTitle("设置");

        initPushStatue();

        // Any nonzero "user_auto_login_type" hides both the divider and the change-password row.
        // The default of 0 keeps them visible.
        if ((int) SharedPreferencesUtil.get("user_auto_login_type", 0) != 0) {
            findViewById(R.id.v_change_password).setVisibility(View.GONE);
            findViewById(R.id.ll_change_password).setVisibility(View.GONE);
        }
        setSize();
    }


    private void setSize() {
        tvSize.setText(GlideUtil.getCacheSize(this));
    }

    private void initPushStatue() {
        mPushAgent = PushAgent.getInstance(this);
        // Defaults to true when the preference has never been written, so push starts out as on.
        boolean statue = (boolean) SharedPreferencesUtil.get("push_agent_statue", true);
        // The switch state is set before the listener is attached, so showing the stored value
        // does not call enable() or disable().
        sbAutoReading.setChecked(statue);
        sbAutoReading.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // The preference is written only in the callback and records the outcome: true
                // only if enabling succeeded, and false if it failed.
                mPushAgent.enable(new IUmengCallback() {
                    @Override
                    public void onSuccess() {
                        SharedPreferencesUtil.put("push_agent_statue", true);
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        SharedPreferencesUtil.put("push_agent_statue", false);
                    }
                });
            } else {
                // Mirrors the enable branch: the preference stays true when disabling fails.
                mPushAgent.disable(new IUmengCallback() {
                    @Override
                    public void onSuccess() {
                        SharedPreferencesUtil.put("push_agent_statue", false);
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                        SharedPreferencesUtil.put("push_agent_statue", true);
                    }
                });

            }
        });
    }

    @OnClick(R.id.tv_clear)
    public void clear() {
        GlideUtil.clearImageAllCache(this);
        show();
        // A fixed 2000 ms wait runs on the UI thread through the view. After it, the toast and
        // dialog dismissal happen and the cache size is read again.
        tvSize.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showShort("清理成功");
                dismiss();
                setSize();
            }
        }, 2000);
    }

    @OnClick(R.id.tv_logout)
    public void logout() {

        new MaterialDialog.Builder(this, getSupportFragmentManager())
                .setTitle("提示")
                .setMsg("确定要退出登录吗？")
                .setOnButtonClickListener((di, p) -> {

                    // Only button index 1 logs the user out. Any other button just closes the
                    // dialog.
                    if (p == 1) {
                        // Empties the token and stored user fields and turns off "user_auto_login"
                        // before logging out of the chat client.
                        SharedPreferencesUtil.put("token", "");
                        SharedPreferencesUtil.put("user_id", "");
                        SharedPreferencesUtil.put("user_phone", "");
                        SharedPreferencesUtil.put("user_password", "");
                        SharedPreferencesUtil.put("user_auto_login", false);
                        JMessageClient.logout();
                        // This screen opens the login screen but does not finish itself.
                        ContextHandler.toActivity(ActLogin.class);
                    }
                }).create().show();
    }


    @OnClick(R.id.ll_change_password)
    public void changePassword() {
        ContextHandler.toActivity(ActChangePassword.class);
    }

}
