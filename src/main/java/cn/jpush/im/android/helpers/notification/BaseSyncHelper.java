package cn.jpush.im.android.helpers.notification;

import cn.jpush.im.android.protocol.messages.events.NotifyMessage;
import cn.jpush.im.api.BasicCallback;

import java.util.List;

/**
 * Handles one kind of synced events: first each batch is looked through, then processed. Contact and
 * approval helpers take event-sync batches; the notify handler takes the general event sync.
 */
public abstract class BaseSyncHelper {
    boolean isFullSync;

    /**
     * The hooks do nothing by default, so a helper ignores any batch kind it does not override.
     */
    protected void onMessages(String logTag, List<NotifyMessage> messages, int syncType) {
    }

    protected void processMessages(List<NotifyMessage> messages, BasicCallback callback) {
    }

    /**
     * Takes the general-sync NotifyMessage, a different class from the one the two hooks above
     * take.
     */
    protected void onSyncBatch(String lastUnionId, List<cn.jpush.im.android.protocol.sync.event.NotifyMessage> events,
            int count) {
    }

    protected void processSyncEvents(List<cn.jpush.im.android.protocol.sync.event.NotifyMessage> events,
            BasicCallback callback) {
    }
}
