package com.mideno.jiaoyu.util.qiniu;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.mideno.http.API;
import com.mideno.http.RequestCallBack;
import com.mideno.http.RequestUtils;
import com.mideno.jiaoyu.MyApplication;
import com.mideno.jiaoyu.bean.ParmsBean;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import sing.util.SharedPreferencesUtil;
import sing.util.ToastUtil;

/**
 * Uploads a file to Qiniu: gets an upload token from the backend (User.UpToken), puts the file,
 * and gives the listener the file's address with the key it was asked with (the local path when
 * none was given). The api_host setting, when set, is also the upload host.
 */
public class QiNiuUtil {
    private final String TAG = QiNiuUtil.class.getSimpleName();
    private final Activity activity;
    private final OnUploadListener listener;

    public QiNiuUtil(Activity activity, OnUploadListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The local path also serves as the key handed back to the listener.
     */
    public void getUploadToken(String path) {
        getUploadToken(path, path);
    }

    public void getUploadToken(String path, String key) {
        new RequestUtils(activity, null).tag(TAG)
                .parms(new ParmsBean("token", MyApplication.getInstance().getToken()))
                .url(API.NETWORK_UPTOKEN)
                .setCallBack(false, new RequestCallBack() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        // The token goes straight into this one upload. The listener only ever
                        // hears of a successful upload; nothing reaches it from here when the
                        // token request fails.
                        upload(path, key, object.getString("token"));
                    }
                });
    }

    private void upload(String path, String key, String token) {
        Configuration.Builder config = new Configuration.Builder();
        // With no api_host setting, the zone is left to the library's default.
        String host = (String) SharedPreferencesUtil.get("api_host", "");
        if (!TextUtils.isEmpty(host)) {
            config.zone(new FixedZone(new String[]{Uri.parse(host).getAuthority()})).useHttps(false);
        }
        // No key is sent with the file. The key given to this method is only passed back to the
        // listener.
        new UploadManager(config.build()).put(path, null, token, (k, info, response) -> {
            // optString answers "" when the response has no "url" field, so the listener can get
            // an empty address.
            if (info.isOK() && response != null) {
                listener.onSuccess(response.optString("url"), key);
            } else {
                ToastUtil.showShort("上传失败");
            }
        }, null);
    }

    public interface OnUploadListener {
        void onSuccess(String url, String key);
    }
}
