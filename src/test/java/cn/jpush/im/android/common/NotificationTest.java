/*
 * Checks which incoming messages get a notification by probing for the PendingIntent built for
 * each target. A single-chat message from alice is notified. A no-disturb group is not notified,
 * whether its info was fetched first or arrived only with its first message.
 */
package cn.jpush.im.android.common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.ImContext;
import cn.jpush.im.android.ImTest;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.helpers.IMReceiver;
import cn.jpush.im.android.tasks.GetGroupInfoTask;

import org.junit.Test;

import static org.junit.Assert.assertNull;

public class NotificationTest extends ImTest {
    private static String message(String type, String target) {
        return "{\"version\":1,\"targetType\":\"" + type + "\",\"targetID\":\"" + target + "\",\"fromID\":\"alice\","
                + "\"contentTypeName\":\"text\",\"msgBody\":{\"text\":\"hi\"}}";
    }

    /**
     * FLAG_NO_CREATE makes getBroadcast return null unless a matching PendingIntent already
     * exists. The intent is the same for every target, so only the request code, the target
     * string's hash, tells them apart.
     */
    private static PendingIntent notificationOf(String target) {
        Context context = ImContext.context;
        Intent tap = new Intent(context, IMReceiver.class).addCategory(context.getPackageName());
        return PendingIntent.getBroadcast(context, target.hashCode(), tap,
                PendingIntent.FLAG_NO_CREATE);
    }

    @Test
    public void aMessageOutsideItsConversationIsNotifiedAndOneOfANoDisturbGroupIsNot() {
        long me = login();
        // startClient turns notifications off, so tests that check them turn them back on.
        ImContext.notificationDisabled = false;
        JCoreInterface.put("group", 950, "{\"gid\":950,\"groupName\":\"quiet\",\"ownerUid\":" + me + ",\"members\":["
                + me + "],\"noDisturb\":1}");
        // The group info is fetched before any message, so the client knows the no-disturb setting
        // when the group message arrives.
        new GetGroupInfoTask(950, null).execute();

        JCoreInterface.deliver(chatMessage(801, 7, message("group", "950")));
        awaitEvent(MessageEvent.class);
        events.clear();
        // The single message goes last, so waiting for its notification also gives the group
        // message time to be handled.
        JCoreInterface.deliver(chatMessage(802, 7, message("single", "me")));
        awaitEvent(MessageEvent.class);

        // the notification is built with its tap intent; showing it stops there: the service name in
        // CommonManager's string table is blank, so there is no NotificationManager to hand it to
        waitFor(() -> notificationOf("alice" + JCoreInterface.getAppKey()) != null);
        assertNull(notificationOf("950null"));
    }

    @Test
    public void aNoDisturbGroupWhoseInfoCameAfterItsFirstMessageIsNotNotifiedAgain() {
        long me = login();
        ImContext.notificationDisabled = false;
        JCoreInterface.put("group", 6060, "{\"gid\":6060,\"groupName\":\"quiet\",\"ownerUid\":" + me + ",\"members\":["
                + me + "],\"noDisturb\":1}");
        JCoreInterface.deliver(chatMessage(811, 7, message("group", "6060")));
        // its info is fetched while the message is handled, after the conversation took the group as unknown
        waitFor(() -> notificationOf("6060null") != null);
        // Cancelling removes the PendingIntent, so the probe below finds one only if a later
        // message creates it again.
        notificationOf("6060null").cancel();

        JCoreInterface.deliver(chatMessage(812, 7, message("group", "6060")));
        JCoreInterface.deliver(chatMessage(813, 7, message("single", "me")));
        waitFor(() -> notificationOf("alice" + JCoreInterface.getAppKey()) != null);
        assertNull(notificationOf("6060null"));
    }
}
