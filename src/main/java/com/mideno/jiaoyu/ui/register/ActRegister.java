/*
 * Runs a three-page sign-up flow in a pager that cannot be swiped: page 0 takes name, phone and
 * SMS code, page 1 takes the password twice, and page 2 offers to complete the profile or skip it.
 * getCode asks the server for an SMS code and, on success, stores the phone in phoneStr and starts
 * a 60-second countdown on the code button. register later sends phoneStr, not the phone field's
 * current text. Each page's action button is enabled only while its fields are non-empty, and this
 * is checked again on every text change. On success the returned id and token are saved to shared
 * preferences, the app is marked logged in, and the pager moves to page 2.
 */
package com.mideno.jiaoyu.ui.register;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.mideno.jiaoyu.common.PerfectInfoDialog;
import com.mideno.jiaoyu.listener.OnTextChangedListener;
import com.mideno.jiaoyu.ui.MainActivity;
import com.mideno.jiaoyu.ui.guide.ViewPagerAdatper;
import com.mideno.jiaoyu.ui.me.info.ActPerfectInfo;
import com.mideno.jiaoyu.util.CheckUtil;
import com.mideno.jiaoyu.util.Utils;
import com.mideno.jiaoyu.widget.NoScrollViewPager;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import sing.butterknife.BindView;
import sing.util.DateUtil;
import sing.util.SharedPreferencesUtil;

/**
 * 注册页面
 */
public class ActRegister extends BaseActivity {
    /**
     * Tag attached to each request sent from this screen.
     */
    private final String TAG = ActRegister.class.getSimpleName();
    private EditText etName, etPhone, etCode, etPassword, etPasswordTwo;
    private TextView tvGetCode, tvNext, tvConfirm;
    @BindView(R.id.view_pager)
    NoScrollViewPager viewPager;
    /**
     * Phone number the last successful code request was sent for; register submits this value, so
     * editing the phone field after requesting a code does not change the registered number.
     */
    private String phoneStr;
    /**
     * Pager pages in order; each initView method appends one, so their call order in init fixes
     * the indices 0, 1 and 2 that setCurrentItem uses.
     */
    private List<View> list = new ArrayList<>();

    @Override
    protected int getViewLayout() {
        return R.layout.act_register;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // All three pages must be in list before the adapter is built from it.
        LayoutInflater inflater = LayoutInflater.from(this);
        initView1(inflater);
        initView2(inflater);
        initView3(inflater);

        // With swiping off, pages change only through next, register, the back buttons and
        // onBackPressed.
        viewPager.setNoScroll(true);
        viewPager.setAdapter(new ViewPagerAdatper(list));
    }

    private void initView1(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.act_register1, null);
        // Back on the first page leaves the activity rather than changing page.
        view.findViewById(R.id.iv_back).setOnClickListener(v -> {
            ContextHandler.finish();
        });

        etName = view.findViewById(R.id.et_name);
        etPhone = view.findViewById(R.id.et_phone);
        etCode = view.findViewById(R.id.et_code);

        tvGetCode = view.findViewById(R.id.tv_get_code);
        tvNext = view.findViewById(R.id.tv_next);
        tvGetCode.setOnClickListener(v -> getCode());
        tvNext.setOnClickListener(v -> next());

        list.add(view);

        // 设置按钮状态
        setBtnStatue(etName, etPhone, etCode, tvNext);

        // 监听，来设置按钮状态
        etName.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setBtnStatue(etName, etPhone, etCode, tvNext);
            }
        });
        etPhone.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setBtnStatue(etName, etPhone, etCode, tvNext);
            }
        });
        etCode.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setBtnStatue(etName, etPhone, etCode, tvNext);
            }
        });
    }

    // 设置按钮状态，无效不可点击
    private void setBtnStatue(EditText etName, EditText etPhone, EditText etCode, TextView tvNext) {
        // Emptiness is decided by Utils.isEmpty; for example, name and phone filled with the code
        // still empty leaves Next disabled.
        if (Utils.isEmpty(etName) || Utils.isEmpty(etPhone) || Utils.isEmpty(etCode)) {
            tvNext.setEnabled(false);
        } else {
            tvNext.setEnabled(true);
        }
    }

    private void initView2(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.act_register2, null);
        // Back on the password page returns to page 0, and the page 0 fields keep their text.
        view.findViewById(R.id.iv_back).setOnClickListener(v -> {
            viewPager.setCurrentItem(0);
        });

        etPassword = view.findViewById(R.id.et_password);
        etPasswordTwo = view.findViewById(R.id.et_password_two);
        tvConfirm = view.findViewById(R.id.tv_confirm);
        // Confirm can only be tapped once both password fields are non-empty.
        tvConfirm.setOnClickListener(v -> {
            register();
        });

        list.add(view);

        // The two-field overload sets Confirm's starting state before any text is typed.
        setBtnStatue(etPassword, etPasswordTwo, tvConfirm);

        etPassword.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setBtnStatue(etPassword, etPasswordTwo, tvConfirm);
            }
        });
        etPasswordTwo.addTextChangedListener(new OnTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setBtnStatue(etPassword, etPasswordTwo, tvConfirm);
            }
        });
    }

    // 设置按钮状态，无效不可点击
    private void setBtnStatue(EditText etPassword, EditText etPasswordTwo, TextView tvConfirm) {
        // Only emptiness is checked here; register passes both entries to CheckUtil.checkPassword.
        if (Utils.isEmpty(etPassword) || Utils.isEmpty(etPasswordTwo)) {
            tvConfirm.setEnabled(false);
        } else {
            tvConfirm.setEnabled(true);
        }
    }

    private void initView3(LayoutInflater inflater) {
        // Page 2 is reached only from register's success callback.
        View view = inflater.inflate(R.layout.act_register3, null);
        // Back here finishes the activity instead of returning to the password page.
        view.findViewById(R.id.iv_back).setOnClickListener(v -> {
            ContextHandler.finish();
        });
        view.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            perfect();
        });
        // Skipping asks for confirmation through a dialog; tv_ok goes straight to profile
        // completion.
        view.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            login();
        });

        list.add(view);
    }

    /**
     * 发送短信验证码
     */
    private void getCode() {
        // The phone is read when the button is tapped; no request is sent if CheckUtil.checkPhone
        // rejects it.
        String phone = Utils.getString(etPhone);
        if (!CheckUtil.checkPhone(phone)) {
            return;
        }
        new RequestUtils(this, null)
                .tag(TAG)
                .url("https://api.example/?service=User.Smscode")
                .parms(new ParmsBean("mobile", phone))
                .parms(new ParmsBean("type", "regis"))
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // Set only on success, so phoneStr holds the number the code was sent to.
                        phoneStr = phone;
                        // The countdown starts only after the request succeeds, and onTick
                        // disables the button while it runs.
                        timer.start();
                    }
                });
    }

    /**
     * Runs 60000 ms in 1000 ms ticks; with 42500 ms left the label reads "42秒", because integer
     * division drops the fraction.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvGetCode.setEnabled(false);
            tvGetCode.setText((millisUntilFinished / 1000) + "秒");
        }

        @Override
        public void onFinish() {
            // Re-enables the button so the user can request a new code.
            tvGetCode.setEnabled(true);
            tvGetCode.setText("重新获取");
        }
    };

    /**
     * Only the name and code are checked here; the phone was checked in getCode.
     */
    private void next() {
        if (!CheckUtil.checkName(Utils.getString(etName))) {
            return;
        }
        if (!CheckUtil.checkCode(Utils.getString(etCode))) {
            return;
        }
        viewPager.setCurrentItem(1);
    }

    private void register() {
        String password = Utils.getString(etPassword);
        // A false result from CheckUtil.checkPassword stops before any request is made.
        if (!CheckUtil.checkPassword(password, Utils.getString(etPasswordTwo))) {
            return;
        }
        // The PushAgent registration id is sent as deviceToken.
        String deviceToken = PushAgent.getInstance(this).getRegistrationId();
        // mobile comes from phoneStr, while code and nickname are read from the page 0 fields at
        // this moment.
        new RequestUtils(this, null)
                .tag(TAG)
                .url("https://api.example/?service=User.Regis")
                .parms(new ParmsBean("mobile", phoneStr))
                .parms(new ParmsBean("passwd", password))
                .parms(new ParmsBean("code", Utils.getString(etCode)))
                .parms(new ParmsBean("nickname", Utils.getString(etName)))
                .parms(new ParmsBean("deviceToken", deviceToken))
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // The response object must carry userid and token fields.
                        String userid = object.getString("userid");
                        String usertoken = object.getString("token");
                        SharedPreferencesUtil.put("user_id", userid);
                        SharedPreferencesUtil.put("token", usertoken);
                        SharedPreferencesUtil.put("user_phone", phoneStr);
                        // Phone, password, auto-login flag and auto-login type 0 are stored under
                        // these keys next to the id and token.
                        SharedPreferencesUtil.put("user_password", password);
                        SharedPreferencesUtil.put("user_auto_login", true);
                        SharedPreferencesUtil.put("user_auto_login_type", 0);
                        // 第一次登陆时间
                        if (TextUtils.isEmpty((String) SharedPreferencesUtil.get("user_first_time", ""))) {
                            SharedPreferencesUtil.put("user_first_time", DateUtil.getCurrentTime());
                        }
                        // 注册成功
                        MyApplication.getInstance().setUserBean(null);
                        MyApplication.getInstance().isLogin(true);
                        // The account now exists, so the pager shows the profile-completion
                        // choice.
                        viewPager.setCurrentItem(2);
                    }
                });
    }

    private void login() {
        // Dialog result 0 goes to profile completion and 1 opens MainActivity; any other value
        // does nothing.
        PerfectInfoDialog dialog = new PerfectInfoDialog(this, "亲真的不完善资料吗？", (type) -> {
            if (type == 0) {
                perfect();
            } else if (type == 1) {
                ContextHandler.toActivity(MainActivity.class);
            }
        });
        dialog.show();
    }

    private void perfect() {
        // Opens MainActivity and then ActPerfectInfo, in that order; this activity is not finished
        // here.
        ContextHandler.toActivity(MainActivity.class);
        ContextHandler.toActivity(ActPerfectInfo.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from updating tvGetCode after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Only page 1 steps back; page 0 and page 2 both finish the activity.
        if (viewPager.getCurrentItem() == 1) {
            viewPager.setCurrentItem(0);
        } else {
            ContextHandler.finish();
        }
    }
}
