package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.conversation.InternalMessage;

/** A content made of several media files, which downloads its own parts when its message arrives. */
public abstract class CompoundContent extends MessageContent {
    @Override
    public boolean needAutoDownloadWhenRecv() {
        return true;
    }

    /**
     * Called when its message arrives, since needAutoDownloadWhenRecv returns true. The callback
     * hears when the parts are done.
     */
    public abstract void autoDownloadWhenMsgReceived(InternalMessage message, DownloadCompletionCallback callback);
}
