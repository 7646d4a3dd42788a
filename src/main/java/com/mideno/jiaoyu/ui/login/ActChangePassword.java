/*
 * Lets a logged-in user change their password. Each of the three fields feeds setStatue, which
 * keeps the submit button enabled only while all three hold text. submit checks that the two new
 * entries match, then sends the stored token with the old and new passwords. On a successful
 * reply, the new password replaces the one saved under "user_password", the key ActLogin reads for
 * its fields and auto-login.
 */
package com.mideno.jiaoyu.ui.login;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.listener.OnTextChangedListener;
import com.mideno.jiaoyu.util.Utils;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

public class ActChangePassword extends BaseActivity {

    @BindView(R.id.et_old_password)
    EditText etOldPassword;
    @BindView(R.id.et_new_password)
    EditText etNewPassword;
    @BindView(R.id.et_new_password_again)
    EditText etNewPasswordAgain;
    @BindView(R.id.tv_submit)
    TextView tvSubmit;

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("修改密码");
        // Every edit in any of the three fields re-runs setStatue, so the button always follows
        // the current text.
        etOldPassword.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setStatue();
            }
        });
        etNewPassword.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setStatue();
            }
        });
        etNewPasswordAgain.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setStatue();
            }
        });
        // Runs once before any typing, so the button starts disabled while the fields are empty.
        setStatue();
    }

    private void setStatue() {
        if (Utils.isEmpty(etOldPassword) || Utils.isEmpty(etNewPassword) || Utils.isEmpty(etNewPasswordAgain)) {
            tvSubmit.setEnabled(false);
        } else {
            tvSubmit.setEnabled(true);
        }
    }

    @OnClick(R.id.tv_submit)
    public void submit() {
        String oldPassword = Utils.getString(etOldPassword);
        final String newPassword = Utils.getString(etNewPassword);
        String newPasswordAgain = Utils.getString(etNewPasswordAgain);
        // Only the two new entries are compared here; checking the old password is left to the
        // server. For example, "abc" against "abd" shows the mismatch toast and sends nothing.
        if (!newPassword.equals(newPasswordAgain)) {
            ToastUtil.showShort("两次密码不一致");
            return;
        }
        // Reads the token ActLogin saved after a successful login; with no saved token, the empty
        // string is sent.
        String token = (String) SharedPreferencesUtil.get("token", "");
        new RequestUtils(this, null)
                .tag(TAG)
                .parms(new ParmsBean("token", token))
                .parms(new ParmsBean("oldpassword", oldPassword))
                .parms(new ParmsBean("newpassword", newPassword))
                .url("https://api.example/?service=User.ResetPassword")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // Keeps the stored password in step with the server, because ActLogin
                        // fills its form and auto-logs in with this value on the next start.
                        SharedPreferencesUtil.put("user_password", newPassword);
                        ToastUtil.showShort("修改成功");
                        ContextHandler.finish();
                    }
                });
    }

    @Override
    protected int getViewLayout() {
        return R.layout.act_change_password;
    }
}
