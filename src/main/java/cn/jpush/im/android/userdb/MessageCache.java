/*
 * Records and checks handled events by passing each call to SyncRecordStore, keyed by a target and
 * an event id. markAllHandled records a batch of NotifyMessages, each under its getEventId and
 * getCTime.
 */
package cn.jpush.im.android.userdb;

import cn.jpush.im.android.protocol.messages.events.NotifyMessage;

import java.util.List;

/** The synced contact and approval events already handled; kept with the other handled events. */
public final class MessageCache {
    private static final MessageCache INSTANCE = new MessageCache();

    public static MessageCache getInstance() {
        return INSTANCE;
    }

    public boolean isHandled(long target, long eventId) {
        return SyncRecordStore.getInstance().hasRecord(target, eventId);
    }

    public void markHandled(long target, long eventId, long time) {
        SyncRecordStore.getInstance().saveRecord(target, eventId, time);
    }

    public void markAllHandled(long target, List<NotifyMessage> messages) {
        // Each message is inserted by itself, with no transaction around the loop.
        for (NotifyMessage message : messages) {
            markHandled(target, message.getEventId(), message.getCTime());
        }
    }
}
