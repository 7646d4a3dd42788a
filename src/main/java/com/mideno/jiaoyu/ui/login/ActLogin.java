/*
 * Signs the user in by phone and password, by third-party authorization, or as a trial without an
 * account. init wires the find-password shortcut and the button-state listeners. Then, if the
 * stored auto-login flag is on and the type is 0, it fills both fields from saved values and calls
 * login() directly. A successful phone or third-party login writes the user id and token to
 * SharedPreferences, marks the application as logged in and opens MainActivity. Third-party
 * results come back through onActivityResult, which hands them to UMShareAPI, and authListener's
 * onComplete maps the returned profile for oauthLogin.
 */
package com.mideno.jiaoyu.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.MyApplication;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.listener.OnTextChangedListener;
import com.mideno.jiaoyu.ui.MainActivity;
import com.mideno.jiaoyu.ui.home.ActCommonWeb;
import com.mideno.jiaoyu.ui.register.ActRegister;
import com.mideno.jiaoyu.util.CheckUtil;
import com.mideno.jiaoyu.util.Utils;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.DateUtil;
import sing.util.LogUtil;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

public class ActLogin extends BaseActivity {
    /**
     * Used as the tag on both login requests.
     */
    protected static final String TAG = "ActLogin";
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows it.
     */
    private long exitTime = 0;

    @Override
    protected int getViewLayout() {
        return R.layout.act_login;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setHintBack(View.GONE);
        _setTitle("");
        // The title bar's right-hand action opens ActFindPassword.
        _setRight("忘记密码", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextHandler.toActivity(ActFindPassword.class);
            }
        });
        // Runs once before the listeners are added, so the login button starts in the right state.
        setBtnStatue();
        etPhone.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setBtnStatue();
            }
        });
        etPassword.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                setBtnStatue();
            }
        });
        // Auto-login is on by default when the flag was never stored. Only type 0 (phone and
        // password) is handled; any other type leaves the form empty for the user.
        if ((Boolean) SharedPreferencesUtil.get("user_auto_login", true)) {
            int loginType = (int) SharedPreferencesUtil.get("user_auto_login_type", 0);
            switch (loginType) {
                case 0:
                    //手机号登录
                    String phone = (String) SharedPreferencesUtil.get("user_phone", "");
                    String password = (String) SharedPreferencesUtil.get("user_password", "");
                    etPhone.setText(phone);
                    etPassword.setText(password);
                    // Both values must be present, so a first launch with nothing saved just shows
                    // the empty form and sends no request.
                    if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
                        login();
                    }
                    break;
            }
        }
    }

    private void setBtnStatue() {
        if (Utils.isEmpty(etPhone) || Utils.isEmpty(etPassword)) {
            tvLogin.setEnabled(false);
        } else {
            tvLogin.setEnabled(true);
        }
    }

    @OnClick(R.id.tv_register)
    public void register() {
        ContextHandler.toActivity(ActRegister.class);
    }

    @OnClick(R.id.tv_rule)
    public void rule() {
        Bundle bundle = new Bundle();
        bundle.putString("intent_value_a", "用户协议");
        bundle.putString("intent_value_b", "http://www.rules.example/keju/rule8.html");
        ContextHandler.toActivity(ActCommonWeb.class, bundle);
    }

    @OnClick(R.id.tv_login)
    public void login() {
        final String phone = Utils.getString(etPhone);
        if (!CheckUtil.checkPhone(phone)) {
            return;
        }
        final String password = Utils.getString(etPassword);
        // The one password is passed as both arguments, so the two-entry check in CheckUtil can
        // validate a single field.
        if (!CheckUtil.checkPassword(password, password)) {
            return;
        }
        String deviceToken= PushAgent.getInstance(this).getRegistrationId();
        new RequestUtils(this, null)
                .tag(TAG)
                .parms(new ParmsBean("mobile", phone))
                .parms(new ParmsBean("passwd", password))
                .parms(new ParmsBean("deviceToken",deviceToken))
                .url("https://api.example/?service=User.Login")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // The reply must carry userid and token; ActChangePassword later sends
                        // this token.
                        String userId = object.getString("userid");
                        String token = object.getString("token");
                        SharedPreferencesUtil.put("user_id", userId);
                        SharedPreferencesUtil.put("token", token);
                        SharedPreferencesUtil.put("user_phone", phone);
                        // The phone, the password and type 0 are what init reads back for the next
                        // automatic login.
                        SharedPreferencesUtil.put("user_password", password);
                        SharedPreferencesUtil.put("user_auto_login", true);
                        SharedPreferencesUtil.put("user_auto_login_type", 0);
                        // user_first_time is written only on the first successful login and is not
                        // overwritten afterwards.
                        String userFirstTime = (String) SharedPreferencesUtil.get("user_first_time", "");
                        if (TextUtils.isEmpty(userFirstTime)) {
                            SharedPreferencesUtil.put("user_first_time", DateUtil.getCurrentTime());
                        }
                        // Clears any cached user object from an earlier session before the main
                        // screen opens.
                        MyApplication.getInstance().setUserBean(null);
                        MyApplication.getInstance().isLogin(true);
                        ContextHandler.toActivity(MainActivity.class);
                        ContextHandler.finish();
                    }
                });
    }

    @OnClick(R.id.tv_trial)
    public void trial() {
        // Trial mode marks the app as not logged in and opens MainActivity without finishing this
        // screen.
        MyApplication.getInstance().isLogin(false);
        ContextHandler.toActivity(MainActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is also passed to UMShareAPI, so a third-party authorization started from
        // this screen can complete and reach its listener.
        super.onActivityResult(requestCode, resultCode, data);
        /** attention to this below ,must add this**/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. A press at 10000 ms stores exitTime; a second press at
        // 11500 ms (gap 1500) closes all activities and ends the process. A second press at 12500
        // ms (gap 2500) instead shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtil.showShort("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            ContextHandler.finishAllActivity();
            System.exit(0);
            super.onBackPressed();
        }
    }

    /**
     * auth callback interface
     **/
    UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtil.e("onStart()，平台名称:" + platform);
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (data != null) {//拿到用户数据
                String openId = data.get("uid");//qq微信登录的openid
                String nickname = data.get("name");//昵称
                String gender = data.get("gender");// 用户性别:1
                // Maps 男 to "1" and 女 to "0"; any other gender value is sent unchanged.
                gender = gender.equals("男") ? "1" : (data.get("gender").equals("女") ? "0" : gender);
                String iconUrl = data.get("iconurl");// 头像:iconurl
                // Chooses the server's logintype code from the platform: SINA gives wb, WEIXIN
                // gives wx, QQ gives qq, and any other platform gives an empty string.
                String logintype = (SHARE_MEDIA.SINA.equals(platform) ? "wb" : (SHARE_MEDIA.WEIXIN.equals(platform) ? "wx" : (SHARE_MEDIA.QQ.equals(platform) ? "qq" : "")));
                oauthLogin(openId, nickname, logintype, gender, iconUrl);
            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ToastUtil.showShort("授权失败：" + t.getMessage());
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtil.showShort("取消登录");
        }
    };

    /**
     * Sends the mapped third-party profile and the PushAgent registration id to the server. On
     * success it stores userid and token and sets the auto-login flag. It leaves
     * user_auto_login_type and the saved phone and password as they were, so init's automatic
     * login still follows those earlier values.
     */
    public void oauthLogin(String openId, String nickname, String logintype, String gender, String iconUrl) {
        String deviceToken= PushAgent.getInstance(this).getRegistrationId();
        new RequestUtils(this, null)
                .tag(TAG)
                .parms(new ParmsBean("openid", openId))
                .parms(new ParmsBean("nickname", nickname))
                .parms(new ParmsBean("logintype", logintype))
                .parms(new ParmsBean("gender", gender))
                .parms(new ParmsBean("headimgurl", iconUrl))
                .parms(new ParmsBean("deviceToken",deviceToken))
                .url("https://api.example/?service=User.Oauthlogin")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        String userId = data.getString("userid");
                        String token = data.getString("token");
                        SharedPreferencesUtil.put("user_id", userId);
                        SharedPreferencesUtil.put("token", token);
                        SharedPreferencesUtil.put("user_auto_login", true);
                        String userFirstTime = (String) SharedPreferencesUtil.get("user_first_time", "");
                        if (TextUtils.isEmpty(userFirstTime)) {
                            SharedPreferencesUtil.put("user_first_time", DateUtil.getCurrentTime());
                        }
                        MyApplication.getInstance().setUserBean(null);
                        MyApplication.getInstance().isLogin(true);
                        ContextHandler.toActivity(MainActivity.class);
                        ContextHandler.finish();
                    }
                });
    }
}
