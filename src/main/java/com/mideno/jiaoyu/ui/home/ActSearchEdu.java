/*
 * Puts an education-record lookup behind SMS verification. getCode validates the phone number and
 * asks the server to send a check-type code. It keeps the code returned in the response and starts
 * a 60-second countdown on the send button. ok compares the entered code with that stored value.
 * On a match it hides the phone form and loads the lookup page in the WebView. WebView load errors
 * are replaced with a small local page that offers a retry link.
 */
package com.mideno.jiaoyu.ui.home;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.util.CheckUtil;
import com.mideno.jiaoyu.util.Utils;

import sing.butterknife.BindView;
import sing.butterknife.OnClick;
import sing.util.ToastUtil;

/**
 * 学历查询
 */

public class ActSearchEdu extends BaseActivity {
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;
    @BindView(R.id.ll_phone)
    LinearLayout llPhone;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.web_view)
    WebView webview;

    /**
     * Set from the server response after each successful send; ok compares the typed code against
     * it.
     */
    private String code = "";

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("学历查询");
        // The WebView starts hidden and the phone form shown; ok swaps them once the code matches.
        webview.setVisibility(View.GONE);
        llPhone.setVisibility(View.VISIBLE);

        webview.getSettings().setJavaScriptEnabled(true);// 使用JavaScript
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {// 页面内点击链接不做跳转
                // Loading the URL in the same view and returning true keeps link navigation inside
                // this WebView.
                view.loadUrl(url);
                return true;
            }

            //加载出错的页面显示自定义错误页面
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                // The failing URL is written into the error page, so its Refresh link retries that
                // same address.
                view.loadData(getErrorHtml(failingUrl), "text/html;charset=UTF-8", null);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    // 发送验证码
    @OnClick(R.id.tv_get_code)
    public void getCode() {
        String phone = Utils.getString(etPhone);
        // An invalid number stops here, before any request is sent.
        if (!CheckUtil.checkPhone(phone)) {
            return;
        }
        new RequestUtils(this, null)
                .tag(TAG)
                .url("https://api.edu-service.example/?service=User.Smscode")
                .parms(new ParmsBean("mobile", phone))
                .parms(new ParmsBean("type", "check"))
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        ToastUtil.showShort("发送成功！");
                        // The code field is cast to String, so the server must send it as a
                        // string; the countdown starts only after a successful send.
                        code = (String) JSON.parseObject(response.toString()).get("code");
                        timer.start();
                    }
                });
    }

    @OnClick(R.id.tv_ok)
    public void ok() {
        if (Utils.isEmpty(etCode)) {
            ToastUtil.showShort("请输入验证码");
            return;
        }
        // Compares with the code from the most recent successful send; a second send replaces the
        // earlier code.
        if (!code.equals(Utils.getString(etCode))) {
            ToastUtil.showShort("验证码不正确");
            return;
        }
        webview.setVisibility(View.VISIBLE);
        llPhone.setVisibility(View.GONE);
        webview.loadUrl("https://www.chsi.com.cn/xlcx/lscx/query.do");
    }

    private String getErrorHtml(String url) {
        // htmlEncode escapes quotes and angle brackets in the URL so they cannot break the href
        // attribute or the page markup.
        return "<html><body><br/><center><h3>Please check your network connection!</h3><a href=\"" + TextUtils.htmlEncode(url) + "\"><u>" +
                "Refresh</u></a></center></body></html>";
    }

    /**
     * Counts 60 seconds in 1-second ticks; onTick shows whole seconds left, e.g. 59999 ms shows
     * 59秒, and keeps the button disabled until onFinish re-enables it.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvGetCode.setEnabled(false);
            tvGetCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            tvGetCode.setEnabled(true);
            tvGetCode.setText("重新获取");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from updating the button after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected int getViewLayout() {
        return R.layout.act_search_edu;
    }
}
