/*
 * Receives each packet pushed through JCoreInterface and routes it by runtime type. Chat and sync
 * messages go to CommonManager. Online event notifications first fetch the users they name, then
 * go to a callback. General event-sync arrays go to the one NotifyHandler. Contact and approval
 * arrays are split up and handed to fresh helpers. ImResponse parts are collected in one
 * ResponseBatch. Packets of any other type are only logged. The two array checks tell the
 * NotifyMessage kinds apart by element type.
 */
package cn.jpush.im.android.helpers.notification;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.common.CommonManager;
import cn.jpush.im.android.e.AppKeyUtil;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.helpers.request.ResponseBatch;
import cn.jpush.im.android.proto.packet.im.response.ImResponse;
import cn.jpush.im.android.protocol.im.messages.NotifyMessage;
import cn.jpush.im.android.protocol.proto.ChatMsgProto;
import cn.jpush.im.android.protocol.proto.SyncMsgProto;
import cn.jpush.im.android.tasks.RequestPackager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Hands each packet the server pushes to the part of the client that handles it. */
public final class PacketHandler implements JCoreInterface.Receiver {
    private static final String TAG = "PacketHandler";
    /**
     * Online notification types handled as group events; any type that is not 5, not 6 and not in
     * this list is logged and dropped.
     */
    private static final List<Integer> GROUP_EVENTS = Arrays.asList(8, 9, 10, 11, 12, 65, 80, 82, 85);
    /**
     * The same instance serves every general event-sync array and every GroupNotifyCallback, so
     * whatever state it keeps lasts across packets.
     */
    private final NotifyHandler notifyHandler = new NotifyHandler();
    // the parts of a batch the server answers; nobody waits on the whole batch, so it has no callback
    private final ResponseBatch responses = new ResponseBatch(new RequestPackager(), 0, null);

    @Override
    public void onPacket(Object packet) {
        if (packet instanceof ChatMsgProto.ChatMsg) {
            CommonManager.getInstance().receiveMessageAsync((ChatMsgProto.ChatMsg) packet);
        } else if (packet instanceof SyncMsgProto.SyncMsg) {
            CommonManager.getInstance().receiveRemoteAsync((SyncMsgProto.SyncMsg) packet, 0);
        } else if (packet instanceof NotifyMessage) {
            onNotification((NotifyMessage) packet);
        } else if (packet instanceof cn.jpush.im.android.protocol.sync.event.NotifyMessage[]) {
            // A fixed-size view of the pushed array, used by both steps below.
            List<cn.jpush.im.android.protocol.sync.event.NotifyMessage> events =
                    Arrays.asList((cn.jpush.im.android.protocol.sync.event.NotifyMessage[]) packet);
            // The batch is looked through first and processed second, with no last union id and no
            // callback.
            notifyHandler.onSyncBatch(null, events, events.size());
            notifyHandler.processSyncEvents(events, null);
        } else if (packet instanceof cn.jpush.im.android.protocol.messages.events.NotifyMessage[]) {
            onEventBatch((cn.jpush.im.android.protocol.messages.events.NotifyMessage[]) packet);
        } else if (packet instanceof ImResponse) {
            responses.handleResponse((ImResponse) packet);
        } else {
            Logger.warn(TAG, "no handler for " + packet);
        }
    }

    // contact events resolve the sender's name, group events the names of the members they are about
    private void onNotification(NotifyMessage notification) {
        int type = notification.getEventType();
        if (type == 5 || type == 6) {
            // Only the sender is fetched, and its result goes to a ContactResultCallback built
            // around this notification.
            AppKeyUtil.fetchUsers(Collections.singletonList(notification.getFromUid()),
                    new ContactResultCallback(notification));
        } else if (GROUP_EVENTS.contains(type)) {
            AppKeyUtil.fetchUsers(notification.getToUidList(), new GroupNotifyCallback(notifyHandler, notification));
        } else {
            Logger.warn(TAG, "unknown notification type " + type);
        }
    }

    // each batch goes to a new helper of its kind
    private void onEventBatch(cn.jpush.im.android.protocol.messages.events.NotifyMessage[] batch) {
        List<cn.jpush.im.android.protocol.messages.events.NotifyMessage> contacts =
                new ArrayList<cn.jpush.im.android.protocol.messages.events.NotifyMessage>();
        List<cn.jpush.im.android.protocol.messages.events.NotifyMessage> approvals =
                new ArrayList<cn.jpush.im.android.protocol.messages.events.NotifyMessage>();
        for (cn.jpush.im.android.protocol.messages.events.NotifyMessage event : batch) {
            // The contact check comes first, so a type both checks accept goes only to contacts; a
            // type neither check accepts is dropped without a log line.
            if (ContactSyncHelper.isContactActionType(event.getType())) {
                contacts.add(event);
            } else if (GroupApprovalSyncHelper.isApprovalEventType(event.getType())) {
                approvals.add(event);
            }
        }
        process(new ContactSyncHelper(), contacts);
        process(new GroupApprovalSyncHelper(), approvals);
    }

    private static void process(BaseSyncHelper helper,
            List<cn.jpush.im.android.protocol.messages.events.NotifyMessage> events) {
        // An empty list skips both calls, so a batch with only contact events never reaches the
        // approval helper's methods.
        if (!events.isEmpty()) {
            // Looking through must come before processing; both calls get null for the log tag and
            // callback, and 0 for the sync type.
            helper.onMessages(null, events, 0);
            helper.processMessages(events, null);
        }
    }
}
