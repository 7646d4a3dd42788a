/*
 * Resets a forgotten password with an SMS code. getCode validates the phone number and asks the
 * server to send a code of type "find". On success it remembers that number in phoneStr and starts
 * a 60-second countdown that locks the resend button. confirm then validates phoneStr, the code
 * and the two password entries with CheckUtil before submitting them. The confirm button is
 * enabled only while all four fields hold text, and confirm relies on getCode having succeeded,
 * since phoneStr is set only in its callback.
 */
package com.mideno.jiaoyu.ui.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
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
import com.mideno.jiaoyu.util.CheckUtil;
import com.mideno.jiaoyu.util.Utils;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.ToastUtil;

public class ActFindPassword extends BaseActivity {

    private final String TAG = ActFindPassword.class.getSimpleName();
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_password_two)
    EditText etPasswordTwo;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;

    /**
     * Number the last code was sent to. confirm submits this value rather than the field's current
     * text, so editing the field after requesting a code does not change the number that is sent.
     */
    private String phoneStr;

    @Override
    protected int getViewLayout() {
        return R.layout.act_find_password;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        etPhone.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setState();
            }
        });
        etCode.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setState();
            }
        });
        etPassword.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setState();
            }
        });
        etPasswordTwo.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setState();
            }
        });
        // Initial call so the confirm button starts disabled.
        setState();
    }

    private void setState() {
        if (Utils.isEmpty(etPhone) || Utils.isEmpty(etCode)
                || Utils.isEmpty(etPassword) || Utils.isEmpty(etPasswordTwo)) {
            tvConfirm.setEnabled(false);
        } else {
            tvConfirm.setEnabled(true);
        }
    }

    /**
     * Counts 60000 ms in 1000 ms steps. Each tick disables the button and shows the whole seconds
     * left; for example, l = 45000 shows 45秒后可重发. onFinish enables the button again with 重新获取.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long l) {
            tvGetCode.setEnabled(false);
            tvGetCode.setText((l / 1000) + "秒后可重发");
        }

        @Override
        public void onFinish() {
            tvGetCode.setEnabled(true);
            tvGetCode.setText("重新获取");
        }
    };

    @OnClick(R.id.tv_get_code)
    public void getCode() {
        final String phone = Utils.getString(etPhone);
        // An empty number gets its own prompt before CheckUtil.checkPhone runs; if the format
        // check fails, this method just returns.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showShort("请输入手机号");
            return;
        }
        if (!CheckUtil.checkPhone(phone)) {
            return;
        }
        new RequestUtils(this, null)
                .tag(TAG)
                .url("https://api.example/?service=User.Smscode")
                .parms(new ParmsBean("mobile", phone))
                .parms(new ParmsBean("type", "find"))
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // The number is stored and the countdown started only after the server
                        // accepts, so a failed request leaves the button free for another try.
                        phoneStr = phone;
                        timer.start();
                    }
                });
    }

    @OnClick(R.id.tv_confirm)
    public void confirm() {
        if (!CheckUtil.checkPhone(phoneStr)) {
            return;
        }
        final String code = Utils.getString(etCode);
        if (!CheckUtil.checkCode(code)) {
            return;
        }
        final String password = Utils.getString(etPassword);
        String passwordTwo = Utils.getString(etPasswordTwo);
        // Both entries go to CheckUtil.checkPassword, which decides whether they are acceptable;
        // on false nothing is sent.
        if (!CheckUtil.checkPassword(password, passwordTwo)) {
            return;
        }
        new RequestUtils(this, null)
                .tag(TAG)
                .url("https://api.example/?service=User.Find")
                .parms(new ParmsBean("mobile", phoneStr))
                .parms(new ParmsBean("passwd", password))
                .parms(new ParmsBean("code", code))
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        ToastUtil.showShort("修改成功");
                        ContextHandler.finish();
                    }
                });
    }
}
