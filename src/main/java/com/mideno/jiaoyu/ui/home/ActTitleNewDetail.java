/*
 * Shows one headline article. The TitleNewsBean passed in the intent supplies only the id, and the
 * server returns the full article. Its content goes through Utils.decrypt and getNewContent before
 * it is loaded into the WebView as HTML. setWebView runs before request() so that the clients that
 * dismiss the loading dialog are in place. The dialog is shown just before loading and is closed
 * when progress reaches 100 or an error page replaces the content.
 */
package com.mideno.jiaoyu.ui.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.bean.TitleNewsBean;
import com.mideno.jiaoyu.common.LoadingDialog;
import com.mideno.jiaoyu.util.Utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.safety.Whitelist;

import sing.butterknife.BindView;
import sing.util.LogUtil;
import sing.util.ToastUtil;

public class ActTitleNewDetail extends BaseActivity {

    @BindView(R.id.web_view)
    WebView webView;
    private TitleNewsBean bean;
    private LoadingDialog dialog;

    @Override
    protected int getViewLayout() {
        return R.layout.act_title_new_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        _setTitle("头条详情");

        if (getIntent() != null) {
            bean = (TitleNewsBean) getIntent().getSerializableExtra("intent_value_a");
        }

        // A missing extra closes the screen before the WebView is configured or any request is
        // made.
        if (bean == null) {
            ToastUtil.showShort("数据异常");
            ContextHandler.finish();
            return;
        }

        LogUtil.e(bean.toString());
        dialog = new LoadingDialog(this);
        setWebView();
        request();
    }

    private void request() {
        new RequestUtils(this, null)
                .tag(TAG)
                .parms(new ParmsBean("id", bean.id))
                .url("https://edu-app.example/?service=Home.GetNews")
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject body) {
                        // This local bean shadows the field, so the title and content come from
                        // the server copy, not the one passed in.
                        TitleNewsBean bean = JSON.parseObject(body.get("news").toString(), TitleNewsBean.class);
                        _setTitle(bean.title);
                        dialog.show();
                        // Returning true consumes long presses, so the WebView's default
                        // long-press handling does not run.
                        webView.setOnLongClickListener(v -> true);
                        webView.loadData(ActTitleNewDetail.getNewContent(Utils.decrypt(bean.content)),
                                "text/html; charset=UTF-8", null);
                    }
                });
    }

    public static String getNewContent(String htmltext) {
        LogUtil.e(htmltext);
        try {
            // Jsoup.clean keeps only tags and attributes on the relaxed whitelist, plus style on
            // every tag. The result is parsed again so the img elements can be edited.
            Document doc = Jsoup.parse(Jsoup.clean(htmltext, Whitelist.relaxed().addAttributes(":all", "style")));
            Elements elements = doc.getElementsByTag("img");
            for (Element element : elements) {
                // Every image is set to 90% width with auto height so it fits within the view's
                // width.
                element.attr("width", "90%").attr("height", "auto");
            }

            return doc.toString();
        } catch (Exception e) {
            // On any failure the raw text is returned and loaded unchanged.
            return htmltext;
        }
    }

    //联网加载
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebView() {
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links load inside this WebView instead of being handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                dialog.dismiss();
                // The failing URL is HTML-escaped into the retry link, which the override above
                // loads in place.
                view.loadData(getErrorHtml(failingUrl),"text/html;charset=UTF-8", null);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only full progress closes the dialog; intermediate values are ignored.
                if (newProgress == 100) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });
    }

    private String getErrorHtml(String url) {
        return "<html><body><br/><center><h3>Please check your network connection!</h3><a href=\""
                + TextUtils.htmlEncode(url) + "\"><u>Refresh</u></a></center></body></html>";
    }

}
