/*
 * Shows a web page inside the app. The title and URL come from the extras intent_value_a and
 * intent_value_b, JavaScript is enabled, and link navigation stays inside the same WebView. When a
 * page fails to load, the view is replaced with a small HTML page whose Refresh link points back
 * to the failing URL.
 */
package com.mideno.jiaoyu.ui.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.common.AndroidBug5497Workaround;

import sing.butterknife.BindView;

public class ActCommonWeb extends BaseActivity {


    private String title;
    private String url;

    @BindView(R.id.web_view)
    WebView webView;

    @Override
    protected int getViewLayout() {
        return R.layout.act_common_web;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void init(Bundle state) {
        AndroidBug5497Workaround.assistActivity(this);
        title = getIntent().getExtras().getString("intent_value_a");
        url = getIntent().getExtras().getString("intent_value_b");
        _setTitle(title);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link clicks inside this WebView
                // instead of handing them to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // The error page replaces the failed content; loadData takes the markup directly,
                // with UTF-8 declared in the MIME type.
                view.loadData(getErrorHtml(failingUrl),"text/html;charset=UTF-8",null);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }
        });
    }

    /**
     * The failing URL is HTML-escaped so quotes in it cannot break out of the href attribute; a
     * null URL gives an empty link.
     */
    private String getErrorHtml(String url){
        return "<html><body>" +
                "<br/><center><h3>Please check your network connection!</h3><a href=\""+TextUtils.htmlEncode(url == null ? "" : url)+"\"><u>Refresh</u></a></center>" +
                "</body></html>";
    }


}
