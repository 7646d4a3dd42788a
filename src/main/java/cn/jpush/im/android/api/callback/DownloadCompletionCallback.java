/*
 * Abstract receiver of a download's response code, message and file, with the isRunInUIThread flag
 * fixed when it is created.
 */
package cn.jpush.im.android.api.callback;

import java.io.File;

public abstract class DownloadCompletionCallback {
    public final boolean isRunInUIThread;

    protected DownloadCompletionCallback(boolean isRunInUIThread) {
        this.isRunInUIThread = isRunInUIThread;
    }

    public abstract void onComplete(int responseCode, String responseMessage, File file);
}
