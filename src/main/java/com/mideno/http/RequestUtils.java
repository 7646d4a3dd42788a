package com.mideno.http;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.mideno.jiaoyu.MyApplication;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.mideno.jiaoyu.common.LoadingDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import sing.MaterialRefreshLayout;
import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

/**
 * One call to the backend: a form POST of the parameters to the url (a GET with them in the query
 * when setCallBack's flag is true), sent by setCallBack. onSuccess gets the answer's data when ret
 * is 200; otherwise the server's message is shown. onError gets a network failure. A non-null
 * activity shows a loading dialog meanwhile, and the refresh layout is finished either way.
 * The preference api_host, when set, replaces the scheme and host of every url.
 */
public class RequestUtils {
    /**
     * Shared by every instance and rebuilt by queue when the application object changes.
     */
    private static RequestQueue queue;
    private static Object queueOwner;
    private final Activity activity;
    private final MaterialRefreshLayout refreshLayout;
    private final Map<String, String> params = new LinkedHashMap<>();
    private String tag;
    private String url;

    public RequestUtils(Activity activity, MaterialRefreshLayout refreshLayout) {
        this.activity = activity;
        this.refreshLayout = refreshLayout;
    }

    public RequestUtils tag(String tag) {
        this.tag = tag;
        return this;
    }

    public RequestUtils parms(ParmsBean parms) {
        // A null value is sent as an empty string. A repeated key keeps its first position but
        // takes the newest value.
        params.put(parms.KEY, parms.VALUE == null ? "" : String.valueOf(parms.VALUE));
        return this;
    }

    public RequestUtils url(String url) {
        this.url = url;
        return this;
    }

    public void setCallBack(boolean get, RequestCallBack callBack) {
        // Nothing is sent without a url, but the refresh layout is still finished so its spinner
        // stops.
        if (url == null) {
            finishRefresh();
            return;
        }
        // Only an activity can host the loading dialog; without one the request runs with no
        // dialog.
        LoadingDialog loading = activity == null ? null : new LoadingDialog(activity);
        if (loading != null) {
            loading.show();
        }
        VolleyInterface listener = new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse result) {
                done(loading);
                // A null answer is shown as bad data, and the callback is not called.
                if (result == null) {
                    ToastUtil.showShort("数据异常");
                } else if (result.isSuccess()) {
                    callBack.onSuccess(result.data);
                } else {
                    // When ret is not 200 the callback is never called; the user only sees the
                    // server's msg.
                    ToastUtil.showShort(result.msg);
                }
            }

            @Override
            public void onMyError(VolleyError e) {
                done(loading);
                callBack.onError(e);
            }
        };
        // The host is swapped before the query is built, so the parameters end up after the new
        // host.
        String address = host(url);
        if (get) {
            StringBuilder query = new StringBuilder(address);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The first parameter gets '?' unless the url already has a query, and every later
                // one gets '&'; values are percent-encoded. For example, /a?x=1 with k = "v b"
                // gives /a?x=1&k=v%20b.
                query.append(query.indexOf("?") < 0 ? '?' : '&').append(entry.getKey()).append('=')
                        .append(android.net.Uri.encode(entry.getValue()));
            }
            address = query.toString();
        }
        StringRequest request = new StringRequest(get ? Request.Method.GET : Request.Method.POST, address,
                listener.responseListener(), listener.errorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setShouldCache(false);
        request.setTag(tag);
        queue().add(request);
    }

    /** One queue per application; answers are not cached. */
    private static synchronized RequestQueue queue() {
        // When getInstance returns a different object than the one this queue was made for, the
        // old queue is stopped and a new one started.
        if (queueOwner != MyApplication.getInstance()) {
            if (queue != null) {
                queue.stop();
            }
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
            queueOwner = MyApplication.getInstance();
        }
        return queue;
    }

    private void done(LoadingDialog loading) {
        if (loading != null) {
            loading.dismiss();
        }
        finishRefresh();
    }

    private void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
    }

    /** Points the url at the api_host setting, keeping its path and query. */
    static String host(String url) {
        String apiHost = (String) SharedPreferencesUtil.get("api_host", "");
        int scheme = url.indexOf("://");
        // An empty setting, or a url with no "://", is returned unchanged.
        if (TextUtils.isEmpty(apiHost) || scheme < 0) {
            return url;
        }
        int path = scheme + 3;
        // This walks past host and port up to the first '/' or '?'. A url of only scheme and host
        // keeps nothing after the new host.
        while (path < url.length() && url.charAt(path) != '/' && url.charAt(path) != '?') {
            path++;
        }
        // apiHost is prepended exactly as stored, so a trailing '/' in it would double the path's
        // slash.
        return apiHost + url.substring(path);
    }
}
