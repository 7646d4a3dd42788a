/*
 * Fetches a received message's media in a few steps: the media id is resolved to an address, the
 * file is fetched into the conversation's media directory, and for thumbnails the file is then
 * decoded and saved again through BitmapStore. Both public methods share one worker. It runs on
 * the calling thread when isBlock is true and otherwise goes to Task. Every outcome, success or
 * failure, reaches the callback through complete.
 */
package cn.jpush.im.android.utils.download;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.common.http.FileDownloadHandler;
import cn.jpush.im.android.common.http.HttpClient;
import cn.jpush.im.android.conversation.InternalMessage;
import cn.jpush.im.android.e.BitmapStore;
import cn.jpush.im.android.e.ConfigCheck;
import cn.jpush.im.android.task.Task;
import cn.jpush.im.android.utils.ConversationFiles;

import java.io.File;

/** Downloads a received message's media from the address the server gives for its media id. */
public final class MediaDownloader {
    /**
     * Code handed to the callback for any failure; 0 means success.
     */
    public static final int DOWNLOAD_FAILED = 871501;

    // the thumbnail is made from the downloaded image; its size is BitmapStore's
    public void downloadThumbnail(InternalMessage message, int width, int height, String mediaId,
            DownloadCompletionCallback callback, boolean isBlock) {
        download(message, mediaId, true, callback, isBlock);
    }

    public void downloadVoice(InternalMessage message, String mediaId, DownloadCompletionCallback callback,
            boolean isBlock) {
        download(message, mediaId, false, callback, isBlock);
    }

    private void download(final InternalMessage message, final String mediaId, final boolean thumbnail,
            final DownloadCompletionCallback callback, boolean isBlock) {
        Runnable download = new Runnable() {
            @Override
            public void run() {
                String url = JCoreInterface.get("media", mediaId);
                // A null address means the id is not known, and nothing is fetched.
                if (url == null) {
                    complete(callback, DOWNLOAD_FAILED, "no such media", null);
                    return;
                }
                // The file takes the media id as its name, inside the directory ConversationFiles
                // gives for the message's target.
                final File file = new File(ConversationFiles.dir(message.getTargetType(), message.getTargetID(),
                        message.getTargetAppKey()), mediaId);
                HttpClient.get(url, new FileDownloadHandler(file) {
                    @Override
                    public void onSuccess() {
                        File result = file;
                        if (thumbnail) {
                            String path = BitmapStore.decodeAndSave(file.getAbsolutePath(), null, mediaId);
                            // A null path from decodeAndSave makes this a failure with a null
                            // file.
                            result = path == null ? null : new File(path);
                        }
                        complete(callback, result == null ? DOWNLOAD_FAILED : 0, "", result);
                    }

                    @Override
                    public void onFailure(int statusCode) {
                        complete(callback, DOWNLOAD_FAILED, "download failed: " + statusCode, null);
                    }
                });
            }
        };
        if (isBlock) {
            download.run();
        } else {
            Task.execute(download);
        }
    }

    /**
     * Delivers the result through ConfigCheck.post, passing along the callback's own
     * isRunInUIThread flag.
     */
    private static void complete(final DownloadCompletionCallback callback, final int code, final String message,
            final File file) {
        ConfigCheck.post(callback.isRunInUIThread, new Runnable() {
            @Override
            public void run() {
                callback.onComplete(code, message, file);
            }
        });
    }
}
