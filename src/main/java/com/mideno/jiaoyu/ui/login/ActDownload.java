/*
 * Downloads an app package through the system DownloadManager and hands it to the package
 * installer when it finishes. init reads the URL and version from the intent and asks for
 * confirmation when not on Wi-Fi. download() then enqueues the request and starts a handler loop
 * that polls getProgress once a second to drive the progress bar. The receiver registered in
 * onStart waits for the completion broadcast carrying the matching downloadId, rebuilds the same
 * file path and calls install.
 */
package com.mideno.jiaoyu.ui.login;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.base.BaseActivity;
import com.mideno.jiaoyu.base.ContextHandler;
import com.mideno.jiaoyu.common.MaterialDialog;
import com.mideno.jiaoyu.util.GlideUtil;
import com.mideno.jiaoyu.util.NetworkUtils;

import java.io.File;
import java.io.IOException;

import sing.butterknife.BindView;
import sing.util.LogUtil;
import sing.util.ToastUtil;

public class ActDownload extends BaseActivity {

    DownloadManager downloadManager;
    /**
     * Set in download(); this id ties both the progress query and the completion broadcast to this
     * one request.
     */
    long downloadId;
    @BindView(R.id.iv_image)
    ImageView ivImage;
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    /**
     * Percentage from 0 to 100 last read by getProgress; the handler keeps polling while it stays
     * below 100.
     */
    int downloadProgress = 0;
    private String mUrl, mVersion;
    private DownloadFinishReceiver mReceiver;

    /**
     * Each message first paints the value read on the previous tick, then reads a new one and
     * posts itself again after 1000 ms. Once a read returns 100, the next tick shows 100 and the
     * loop stops. The message codes 0 and 1 are not checked.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.e("进度：" + downloadProgress);
            progressBar.setProgress(downloadProgress);
            tvProgress.setText(downloadProgress + "%");
            if (downloadProgress < 100) {
                downloadProgress = getProgress(downloadManager, downloadId);
                handler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    @Override
    protected void init(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra("intent_value_a");
            mVersion = intent.getStringExtra("intent_value_b");
        }
        if (TextUtils.isEmpty(mUrl)) {
            ToastUtil.showShort("下载地址为空");
            finish();
            return;
        }
        // On mobile data the user must confirm. Button index 1 starts the download; any other
        // choice closes every activity and ends the process.
        if (!NetworkUtils.isWifiConnect()) {
            new MaterialDialog.Builder(this, getSupportFragmentManager())
                    .setTitle("提示")
                    .setMsg("当前不是WIFI环境，是否继续下载？")
                    .setOnButtonClickListener((dialog, which) -> {
                        if (which == 1) {
                            download();
                        } else {
                            ContextHandler.finishAllActivity();
                            System.exit(0);
                        }
                    })
                    .create()
                    .show();
        } else {
            download();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check keeps the receiver from being registered a second time when onStart runs
        // again after the activity comes back to the foreground.
        if (mReceiver == null) {
            mReceiver = new DownloadFinishReceiver();
            registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        // Removes the pending poll message so the handler no longer touches the views after
        // destroy.
        handler.removeCallbacksAndMessages(null);
    }

    private void download() {
        GlideUtil.loadImage(this, R.drawable.ic_zizizi, ivImage);
        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUrl));
        // 设置下载位置
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "exam_" + mVersion + ".apk");
        // Removes a file left by an earlier download of the same version, so the new one is
        // written to exactly this path. DownloadFinishReceiver rebuilds the same
        // exam_<version>.apk name, and the two must stay identical.
        if (file.exists()) {
            file.delete();
        }
        request.setDestinationUri(Uri.fromFile(file));
        downloadId = downloadManager.enqueue(request);
        LogUtil.e("下载ID：" + downloadId);
        handler.sendEmptyMessage(0);
    }

    public static void setPermission(String filePath) {
        String command = "chmod 777 " + filePath;
        Runtime runtime = Runtime.getRuntime();
        try {
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void install(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android 7 (API 24) the installer gets a content URI from FileProvider with a read
        // grant instead of a file URI. The authority string must match the provider the app
        // declares. Older versions get the plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = FileProvider.getUriForFile(context, "com.shouzhou.examination.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    public int getProgress(DownloadManager downloadManager, long id) {
        // Queries the single row for this id and turns bytes so far over total into a truncated
        // whole percentage: 512 of 2048 bytes gives 0.25 * 100 = 25. With no matching row it
        // returns 0, and the cursor is closed in every case.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(new long[]{id});
        Cursor cursor = null;
        int progress = 0;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                int soFar = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int total = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                progress = (int) (soFar * 1.0f / total * 100);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return progress;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so this screen cannot be left with back while the download
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getViewLayout() {
        return R.layout.act_download;
    }

    private class DownloadFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The completion broadcast arrives for every finished DownloadManager job, so only the
            // id enqueued here triggers the install; -1 is the fallback when the extra is missing.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadId == id) {
                ToastUtil.showShort("下载完成");
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "exam_" + mVersion + ".apk");
                setPermission(file.getPath());
                install(ActDownload.this, file);
            }
        }
    }
}
