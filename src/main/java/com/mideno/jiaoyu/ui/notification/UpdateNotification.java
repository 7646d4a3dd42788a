/*
 * Downloads an APK from a URL into Constant.FILE_PATH, shows its progress in a notification and
 * starts the installer when the download finishes. Calls must go in order: constructor, then
 * init(fileName) to create the target file and notification, optionally setDownloadInter, then
 * startDownLoad. startDownLoad starts a worker thread that streams the file and posts DOWN_UPDATE,
 * DOWN_OVER or DOWN_FAIL to mHandler. handleMessage handles those messages on the handler's
 * thread, where it updates the shared RemoteViews, calls the listener and cancels the
 * notification. The progress fields are written by the worker and read in handleMessage.
 */
package com.mideno.jiaoyu.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.RemoteViews;

import com.mideno.jiaoyu.R;
import com.mideno.jiaoyu.common.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import sing.util.ToastUtil;

/**
 * 通知管理类
 */

public class UpdateNotification implements Handler.Callback {

    //下载完成
    private static final int DOWN_OVER = 1;
    //下载中
    private static final int DOWN_UPDATE = 0;
    //下载失败
    private static final int DOWN_FAIL = 2;

    /**
     * Percentage of bytes read so far, recomputed after each read.
     */
    private int mProgress;


    /**
     * The percentage actually shown. It rises by at most one per chunk read, so if one chunk jumps
     * mProgress from 10 to 14, the display reaches 14 only after three more chunks.
     */
    int mReportedProgress = 1;
    //通知管理者
    private NotificationManager mManger = null;

    //通知
    private Notification mNotification = null;

    //视图
    private RemoteViews mView = null;

    private String mApkDownloadPath;
    private String mSavePath;
    private String mSaveFileName;
    private Context mContext;
    private Handler mHandler;

    private DownloadInter mInter;

    private DownloadRunnable mDownloadRunnable;

    private String mUrl;

    public UpdateNotification(Context context, String url) {
        mContext = context;
        mUrl = url;
        // Handler(this) with no Looper argument binds to the constructing thread's Looper, so
        // handleMessage runs on that thread.
        mHandler = new Handler(this);
        mDownloadRunnable = new DownloadRunnable();
    }

//初始化信息

    @SuppressWarnings("deprecation")
    public void init(String fileName) {

        mManger = (NotificationManager) mContext.getSystemService(mContext.NOTIFICATION_SERVICE);
        mNotification = new Notification();
//设置下载地址
        mApkDownloadPath = mUrl;
//设置保存路径
        mSavePath = Constant.FILE_PATH;

        File file = new File(mSavePath);

        if (!file.exists()) {
            file.mkdirs();
        }

        // For example, fileName "2" gives FILE_PATH + "/exam_2.apk".
        mSaveFileName = mSavePath + "/exam_" + fileName + ".apk";

        File apkFile = new File(mSaveFileName);

        if (!apkFile.exists()) {
            try {
                // Creates an empty file up front. The download later overwrites it through
                // FileOutputStream.
                apkFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 描述：给activity提供的接口，更新ui
     */
    public interface DownloadInter {
        void download(int progress);

        void downloadOver();

        void downloadFail();
    }

    public void setDownloadInter(DownloadInter inter) {
        mInter = inter;
    }

    /**
     * 开始下载
     */
    public void startDownLoad() {
        //设置视图
        mView = new RemoteViews(mContext.getPackageName(), R.layout.download_progress_state_view);

        //设置通知的图标和视图
        mNotification.icon = R.mipmap.ic_launcher;
        mView.setImageViewResource(R.id.iv_image, R.mipmap.ic_launcher);
        // Each call starts a new thread that runs the same runnable, so the download stays off the
        // calling thread.
        new Thread(mDownloadRunnable).start();//线程启动
    }

    private class DownloadRunnable implements Runnable {

        @Override
        public void run() {
            try {
                URL url = new URL(mApkDownloadPath);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                //连接
                conn.connect();
                // The total byte count from the response is the denominator for the percentage.
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();
                File file = new File(mSavePath);
                if (!file.exists()) {
                    file.mkdir();
                }

                File apkFile = new File(mSaveFileName);
                FileOutputStream fos = new FileOutputStream(apkFile);

                int count = 0;

                byte buf[] = new byte[1024];

                do {
                    int numread = is.read(buf);
                    count += numread;
                    // For example, 5120 of 20480 bytes read gives 25.
                    mProgress = (int) (((float) count / length) * 100);
                    // Sends at most one update message per chunk.
                    if (mReportedProgress < mProgress) {
                        mReportedProgress += 1;
                        mHandler.sendEmptyMessage(DOWN_UPDATE);
                    }
                    // The end-of-stream check comes before the write, so the final read writes
                    // nothing and posts DOWN_OVER exactly once.
                    if (numread <= 0) {
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }

                    fos.write(buf, 0, numread);

                } while (true);
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWN_FAIL);
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWN_FAIL);
            }

        }
    }


    /**
     * 控制视图的切换
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case DOWN_UPDATE:
                // The progress bar has a fixed maximum of 100 and shows the reported value, not
                // mProgress.
                mView.setProgressBar(R.id.progress_bar, 100, mReportedProgress, false);
                mView.setTextViewText(R.id.tv_progress, mReportedProgress + "%");
                if (mInter != null) {
                    mInter.download(mReportedProgress);
                }
                mNotification.contentView = mView;
                // Reusing notification id 0 makes each update replace the same notification.
                mManger.notify(0, mNotification);
                break;

            case DOWN_OVER:
                // The installer is started before the listener hears of completion, then every
                // notification from this manager is removed.
                installApk();
                if (mInter != null) {
                    mInter.downloadOver();
                }
                mManger.cancelAll();
                break;

            case DOWN_FAIL:
                ToastUtil.showShort("下载失败");
                if (mInter != null) {
                    mInter.downloadFail();
                }
                mManger.cancelAll();
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this one.
        return false;
    }

    /**
     * 删除指定路径文件
     */
    public static boolean deleteAllFilesOfDir(File path) {
        // Recurses into directories so their contents are deleted before the directory itself. It
        // returns false only when the path does not exist and ignores the results of each delete.
        if (!path.exists())
            return false;
        if (path.isFile()) {
            path.delete();
            return true;
        }
        File[] files = path.listFiles();
        for (int i = 0; i < files.length; i++) {
            deleteAllFilesOfDir(files[i]);
        }
        path.delete();
        return true;
    }

    /**
     * 安装APK文件
     */
    public void installApk() {
        File apkfile = new File(mSaveFileName);
        if (!apkfile.exists()) {
            ToastUtil.showShort("要安装的文件不存在，请检查路径");
            return;
        }

        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(mContext, "com.shouzhou.examination.fileprovider", apkfile);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // FLAG_ACTIVITY_NEW_TASK is set on both branches, so mContext does not have to be an
        // Activity.
        mContext.startActivity(i);
    }
}
