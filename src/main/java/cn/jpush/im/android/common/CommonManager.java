/*
 * Turns incoming chat messages, pushed singly or delivered as a sync batch, into parsed messages
 * and routes them to event posting and system notifications. Each entry point parses the protobuf
 * with MessageParser and then starts a media download for image, voice or compound content; any
 * other content is dispatched at once. For downloaded content, MediaDownloadCallback dispatches
 * the message when the download completes. Dispatch processes a message right away, or parks it in
 * notifyQueue while the running flag is false; startDispatching sets the flag and drains the
 * queue, and clearNotifications resets both. Processing refreshes missing group or user info,
 * posts events and may show a notification for a received message.
 */
package cn.jpush.im.android.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import cn.jpush.im.android.ImContext;
import cn.jpush.im.android.UserSession;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.CompoundContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.content.VoiceContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.ChatRoomMessageEvent;
import cn.jpush.im.android.api.event.MessageBaseEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.InternalGroupInfo;
import cn.jpush.im.android.conversation.InternalMessage;
import cn.jpush.im.android.conversation.UserEntry;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.helpers.IMReceiver;
import cn.jpush.im.android.protocol.proto.ChatMsgProto.ChatMsg;
import cn.jpush.im.android.protocol.proto.ReceiptProto.ReceiptInfo;
import cn.jpush.im.android.protocol.proto.SyncMsgProto.SyncMsg;
import cn.jpush.im.android.tasks.GetGroupInfoTask;
import cn.jpush.im.android.tasks.GetGroupMembersTask;
import cn.jpush.im.android.tasks.GetUserInfoTask;
import cn.jpush.im.android.userdb.ConversationManager;
import cn.jpush.im.android.userdb.GroupMemberStore;
import cn.jpush.im.android.userdb.UserInfoCache;
import cn.jpush.im.android.e.ConfigCheck;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.e.MessageParser;
import cn.jpush.im.android.utils.download.MediaDownloader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide singleton; the static RECEIVED executor, the running flag, notifyQueue and
 * lastNotifyTime are shared by every caller of the one instance.
 */
public final class CommonManager {
    /**
     * Built lazily by getInstance, which is synchronized, so at most one instance is created even
     * when several threads ask at once.
     */
    private static CommonManager instance = null;
    // received messages are handled one at a time, in the order they arrive
    private static final ExecutorService RECEIVED = Executors.newSingleThreadExecutor();

    // String tables, each XOR-decoded with its own 5-char key when the class loads
    private static final String[] STRINGS = decode(new int[]{76, 3, 118, 127, 63},
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "");
    /**
     * These two tables are read only by the drain thread in startDispatching and by
     * MediaDownloadCallback; in both, index 0 and index 1 play the log tag and message roles in
     * opposite order.
     */
    private static final String[] DRAIN_STRINGS = decode(new int[]{60, 109, 39, 43, 119}, "", "");
    private static final String[] CALLBACK_STRINGS = decode(new int[]{54, 37, 13, 51, 85}, "", "");

    private ApplicationInfo appInfo;
    /**
     * While false, dispatch queues messages instead of processing them. It is read by dispatch on
     * the RECEIVED thread and written by startDispatching and clearNotifications from their
     * callers, hence the atomic.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Millisecond time of the last notification allowed to sound, vibrate or flash;
     * showNotification compares against it. Starting at zero means the first notification always
     * counts as outside the 5000 ms window.
     */
    private long lastNotifyTime = 0;
    private NotificationManager notificationManager;
    /**
     * Holds a PendingMessage for each message dispatched while running is false; emptied by the
     * drain thread in startDispatching or dropped wholesale by clearNotifications.
     */
    private MessageQueue notifyQueue;

    /**
     * Char j of each string is XORed with key[j % key.length], so the key repeats over a string
     * and restarts at its first char for the next one. The output array has the same length and
     * order as the inputs, and each result is interned.
     */
    private static String[] decode(int[] key, String... encoded) {
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ key[j % key.length]);
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Reads the system service and application info from ImContext.context, so that context must
     * be set before the first getInstance call.
     */
    private CommonManager() {
        notifyQueue = new MessageQueue();
        // The service name comes from the string table; the result is cast to NotificationManager
        // and kept for notify and cancel calls.
        this.notificationManager = (NotificationManager) ImContext.context.getSystemService(STRINGS[12]);
        // The same table entry serves as channel id and channel name, and showNotification passes
        // that entry again as the builder's channel id, so the two uses must stay in step.
        String channelId = STRINGS[10];
        String channelName = STRINGS[10];

        // NotificationChannel is created and registered through reflection with default
        // importance. Any reflection failure is only printed, and construction still completes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0手机以上
            try {
                Class<?> notificationChannelClass = Class.forName(STRINGS[11]);
                Constructor<?> constructor = notificationChannelClass.getConstructor(new Class[]{String.class, CharSequence.class, int.class});
                Object channelObject = constructor.newInstance( channelId,channelName,NotificationManager.IMPORTANCE_DEFAULT);
                Method createNotificationChannel = notificationManager.getClass().getMethod(STRINGS[9],notificationChannelClass);
                createNotificationChannel.invoke(notificationManager,channelObject);

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }

        // Its icon serves as both the small and large notification icon in showNotification.
        this.appInfo = ImContext.context.getApplicationInfo();
    }

    public static synchronized CommonManager getInstance() {
        if (instance == null) {
            instance = new CommonManager();
        }

        return instance;
    }

    /**
     * Chatroom messages are wrapped in a one-element list for ChatRoomMessageEvent; any other
     * message, and a null msg, goes out as a plain MessageEvent. processMessage always posts
     * result 0.
     */
    public static void postMessageEvent(int result, String description,
            Message msg) {
        MessageBaseEvent event;

        if (msg != null && msg.getTargetType() == ConversationType.chatroom) {
            event = new ChatRoomMessageEvent(result, description,
                    Collections.singletonList(msg));
        } else {
            event = new MessageEvent(result, description, msg);
        }

        EventBus.getDefault().post(event);
    }

    /**
     * Runs on RECEIVED for one SyncMsg. Returns null without parsing when the config check fails,
     * otherwise whatever the parser returns, possibly null. The message is dispatched here only
     * when no download was started; events are always requested.
     */
    private InternalMessage handleReceivedMessage(final SyncMsg received, boolean notify, int unreceiptCount) {
        if (!ConfigCheck.check(STRINGS[18])) {
            Logger.error(STRINGS[0], STRINGS[17]);
            return null;
        }
        Logger.debug(STRINGS[0], STRINGS[13] + received.getContent().getBody().toStringUtf8());
        Logger.debug(STRINGS[0], STRINGS[15] + received.getMsgId() + STRINGS[14] + received.getSenderUid()
                + STRINGS[16] + received.getCreateTime());

        // Unlike onMessageReceived, this path uses parseSendMessage, and it forwards the caller's
        // unreceipt count to it.
        InternalMessage message = (InternalMessage) MessageParser.parseSendMessage(received, unreceiptCount);

        if (message != null && !startAutoDownload(message, notify, true, false)) {
            dispatch(message, notify, true);
        }

        return message;
    }

    /**
     * Queued messages keep their notify and postEvent choices in a PendingMessage, so processing
     * them later behaves as an immediate dispatch would have.
     */
    private void dispatch(InternalMessage msg, boolean notify, boolean postEvent) {
        if (!this.running.get()) {
            Logger.debug(STRINGS[0], STRINGS[8] + this.notifyQueue.size);
            this.notifyQueue.offer(new PendingMessage(msg, notify, postEvent));
        } else {
            Logger.debug(STRINGS[0], STRINGS[7]);
            processMessage(msg, notify, postEvent);
        }
    }

    /**
     * Returns true when the message was handed to a downloader, meaning
     * MediaDownloadCallback.onComplete will dispatch it and the caller must not. Returns false for
     * any content other than image, voice or compound. isBlock reaches the image and voice
     * downloads only; the sync path passes true, the single-message paths false.
     */
    private boolean startAutoDownload(InternalMessage message, boolean notify, boolean postEvent, boolean isBlock) {
        boolean result = true;

        MediaDownloader downloadManager = new MediaDownloader();
        MediaDownloadCallback mediaDownloadCallback = new MediaDownloadCallback(message, notify, postEvent);

        if (message.getContent() instanceof ImageContent) {
            ImageContent imgContent = (ImageContent) message.getContent();
            // Only the thumbnail is fetched for images, sized from the content's width and height;
            // onComplete stores its path as the local thumbnail.
            downloadManager.downloadThumbnail(message, imgContent.getWidth(),
                    imgContent.getHeight(), imgContent.getMediaID(),
                    mediaDownloadCallback, isBlock);
        } else if (message.getContent() instanceof VoiceContent) {
            VoiceContent voiceContent = (VoiceContent) message.getContent();
            downloadManager.downloadVoice(message, voiceContent.getMediaID(), mediaDownloadCallback, isBlock);
        } else if (message.getContent() instanceof CompoundContent) {
            CompoundContent content = (CompoundContent) message.getContent();
            // Compound content runs its own download logic but is handed the same callback, which
            // skips status and path updates for it.
            content.autoDownloadWhenMsgReceived(message,
                    mediaDownloadCallback);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Shows at most one notification per conversation: the id is the hash of target id plus app
     * key, so a newer message replaces the earlier one. The global ImContext switch turns it off
     * entirely before any other check.
     */
    private void showNotification(final InternalMessage message) {

        if (ImContext.notificationDisabled) {
            Logger.debug(STRINGS[0], STRINGS[49]);
            return;
        }

        boolean enableNotification = true;

        //是否屏蔽通知栏
        boolean silence = 1 == UserSession.getNoDisturbGlobal();

        //某个会话免予打扰
        String targetIdentifier;
        boolean noDisturb = false;
        ConversationType type = message.getTargetType();

        if (ConversationType.single == type) {
            // Single chats are keyed by target id plus app key, the same form used for the
            // notification id, while groups use the bare target id. This key is compared with
            // ImContext.currentTarget to suppress notifications for the open conversation. The
            // casts assume target info is UserInfo for single chats and GroupInfo otherwise.
            targetIdentifier = message.getTargetID() + message.getTargetAppKey();

            if (1 == ((UserInfo) message.getTargetInfo()).getNoDisturb()) {
                noDisturb = true;
            }
        } else {
            targetIdentifier = message.getTargetID();
            if (1 == ((GroupInfo) message.getTargetInfo()).getNoDisturb()) {
                noDisturb = true;
            }
        }

        boolean showNotification = true;
        if (null != message.getSendingOptions()) {
            showNotification =
                    message.getSendingOptions().isShowNotification();
        }

        boolean isCurrentConversation = (targetIdentifier.equals(ImContext.currentTarget));

        // Tests only the top bit of the stored notification flag; when it is set, no notification
        // is shown.
        boolean reveMode = ((UserSession.getNotificationFlag()
                & 0x80000000) != 0);

        //自定义类型的消息没有设定了isCustomNotficationEnabled的时候不用弹通知栏
        boolean isCustom = message.getContentType()
                == ContentType.custom;
        boolean isCustomNotficationEnabled = null != message.getSendingOptions()
                && message.getSendingOptions().isCustomNotficationEnabled();

        // All six conditions must hold. Example: a custom-type message with no sending options
        // gives isCustomNotficationEnabled false, so nothing is shown even when every other check
        // passes.
        if (!silence && !noDisturb && showNotification
                && !isCurrentConversation && !reveMode && (!isCustom || isCustomNotficationEnabled)) {
            enableNotification = true;
        } else {
            enableNotification = false;
        }

        if (enableNotification) {
            long now = System.currentTimeMillis();
            int flag = UserSession.getNotificationFlag();

            // Inside the 5000 ms window the flag is zeroed, so the notification still posts but
            // without sound, vibration or lights, and lastNotifyTime moves only on alerted
            // notifications. Example: alerts at 0 and 3000 ms, the second is silent; one at 6000
            // alerts, since 6000 - 0 is not below 5000.
            if (Math.abs(now - this.lastNotifyTime) < 5000L) {
                flag = 0;
            } else {
                this.lastNotifyTime = now;
            }

            ConversationImpl conversation =
                    ConversationManager.getInstance().getExistingConversation(
                            message.getTargetType(), message.getTargetID(), message.getTargetAppKey());

            Notification notification = null;

            // With no existing conversation, notification stays null and the final check skips
            // posting.
            if (conversation == null) {
                Logger.warn(STRINGS[0], STRINGS[29]);
            } else {
                int unReadCount = conversation.getUnReadMsgCnt();
                UserEntry fromUser = (UserEntry) message.getFromUser();
                //fromType 为 1 且带有 fromName 时直接展示 fromName；
                //否则优先获取备注，若备注为空且无 fromName，则获取昵称
                String fromName = message.getFromName();
                boolean shouldUseFromName = !TextUtils.isEmpty(fromName)
                        && message.getFromType() == 1;

                // When the sender has no user entry and no fromName, the raw sender id becomes the
                // displayed name.
                if (!shouldUseFromName) {
                    if ((null != fromUser)
                            && !TextUtils.isEmpty(fromUser.getNotename())) {
                        fromName = fromUser.getNotename();
                    } else if (TextUtils.isEmpty(fromName)) {
                        if (null != fromUser) {
                            fromName = fromUser.getDisplayName(false);
                        } else {
                            fromName = message.getFromID();
                        }
                    }
                }
                String countTip = "";
                String bodyText;
                String tickerText;
                String title;

                // A count suffix is added only when more than one message is unread; it is
                // formatted with Locale.CHINA, so the digits do not follow the device locale.
                if (unReadCount > 1) {
                    countTip = String.format(Locale.CHINA, STRINGS[27], unReadCount);
                }

                // Group titles fall back from the group name to the conversation title to a fixed
                // table string. Single chats use the resolved sender name.
                if (ConversationType.group == conversation.getType()) {
                    InternalGroupInfo info = (InternalGroupInfo) conversation.getTargetInfo();
                    if (null != info && !TextUtils.isEmpty(info.getGroupName())) {
                        title = info.getGroupName();
                    } else if (!TextUtils.isEmpty(conversation.getTitle())) {
                        title = conversation.getTitle();
                    } else {
                        title = STRINGS[51];
                    }
                } else {
                    title = fromName;
                }

                title += countTip;

                // Prompt messages show their prompt text as both body and ticker, with no sender
                // name or @ prefix.
                if (ContentType.prompt == message.getContentType()) {
                    PromptContent prompt = (PromptContent) message.getContent();
                    bodyText = prompt.getPromptText();
                    tickerText = bodyText;
                } else {
                    if (null != message.getSendingOptions() && message.getSendingOptions().isCustomNotficationEnabled()) {
                        // Custom notification text replaces the title outright, so the unread
                        // count suffix added above is lost on this path.
                        title = message.getSendingOptions().getNotificationTitle();

                        String at = "";
                        if (message.isAtMe() || message.isAtAll()) {
                            at += message.getSendingOptions().getNotificationAtPrefix();
                        }

                        Logger.debug(STRINGS[0], STRINGS[42] + message.isAtMe() + STRINGS[36] + message.isAtAll() + STRINGS[34] + message
                                .getSendingOptions().getNotificationAtPrefix());
                        bodyText = at + message.getSendingOptions().getNotificationText();
                        Logger.debug(STRINGS[0], STRINGS[48] + bodyText);
                        tickerText = bodyText;
                    } else {
                        String at = "";
                        if (message.isAtMe()) {//  @自己或者@所有人
                            at = STRINGS[35];
                        }
                        // Checked after isAtMe, so when a message is both, the @all prefix wins.
                        if (message.isAtAll()) {
                            at = STRINGS[32];
                        }
                        bodyText = at + fromName + "";
                        // Except for text, the ticker and the body receive different table
                        // suffixes for each media type. Example: a voice message yields ticker =
                        // prefix + name + one string, and body = prefix + name + another.
                        switch (message.getContentType()) {
                            case voice:
                                tickerText = bodyText + STRINGS[52];
                                bodyText += STRINGS[41];
                                break;
                            case image:
                                tickerText = bodyText + STRINGS[28];
                                bodyText += STRINGS[44];
                                break;
                            case text:
                                // The cast relies on the content type matching the content class;
                                // text is the only case whose own content reaches the
                                // notification.
                                bodyText += ((TextContent) message.getContent()).getText();
                                tickerText = bodyText;
                                break;
                            case video:
                                tickerText = bodyText + STRINGS[43];
                                bodyText += STRINGS[38];
                                break;
                            case file:
                                tickerText = bodyText + STRINGS[24];
                                bodyText += STRINGS[30];
                                break;
                            case location:
                                tickerText = bodyText + STRINGS[26];
                                bodyText += STRINGS[37];
                                break;
                            default :
                                tickerText = bodyText + STRINGS[31];
                                bodyText += STRINGS[46];
                        }
                    }
                }

                // The broadcast goes to IMReceiver with the app's package as category, carrying
                // target id, app key, conversation type and server message id as extras.
                Intent intent = new Intent(ImContext.context, IMReceiver.class);

                intent.addCategory(ImContext.context.getPackageName());

                intent.putExtra(STRINGS[40],
                        STRINGS[47]);
                intent.putExtra(STRINGS[39], message.getTargetID());
                intent.putExtra(STRINGS[45], message.getTargetAppKey());
                intent.putExtra(STRINGS[50], conversation.getType().toString());
                intent.putExtra(STRINGS[25], message.getServerMessageId());

                // The request code is the same hash that serves as the notification id, and
                // FLAG_UPDATE_CURRENT refreshes extras on an existing intent for that
                // conversation, so tapping opens the newest message.
                PendingIntent pi = PendingIntent.getBroadcast(ImContext.context,
                        (message.getTargetID() + message.getTargetAppKey()).hashCode(),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Below Honeycomb the older Notification fields and setLatestEventInfo are used;
                // auto-cancel is set directly through flags.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    notification = new Notification();
                    notification.setLatestEventInfo(ImContext.context, title, bodyText, pi);
                    notification.icon = this.appInfo.icon;
                    notification.when = System.currentTimeMillis();
                    notification.tickerText = tickerText;
                    notification.flags = Notification.FLAG_AUTO_CANCEL;
                } else {
                    Notification.Builder builder = (new Notification.Builder(ImContext.context))
                            .setContentTitle(title)
                            .setContentText(bodyText)
                            .setTicker(tickerText)
                            .setSmallIcon(this.appInfo.icon)
                            .setLargeIcon(BitmapFactory
                                    .decodeResource(ImContext.context.getResources(),
                                            this.appInfo.icon))
                            .setAutoCancel(true)
                            .setContentIntent(pi);

                    // Must equal the channel id registered in the constructor, or the notification
                    // would target a channel that was never created. Reflection failures here are
                    // only printed.
                    String channelId = STRINGS[10];
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0手机以上
                        try {
                            Method setChannel = builder.getClass().getMethod(STRINGS[33], String.class);
                            setChannel.invoke(builder,channelId);
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    }

                    // getNotification is used before Jelly Bean, build from then on.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        notification = builder.getNotification();
                    } else {
                        notification = builder.build();
                    }
                }

                //Set vibration and ring for notification if needed.
                if ((flag & Notification.DEFAULT_SOUND) != 0) {
                    // The stored flag is tested with the platform DEFAULT_* masks, so its bits
                    // must use that layout. A flag zeroed by the throttle adds nothing.
                    notification.defaults |= Notification.DEFAULT_SOUND;
                }

                if ((flag & Notification.DEFAULT_VIBRATE) != 0) {
                    notification.defaults |= Notification.DEFAULT_VIBRATE;
                }

                if ((flag & Notification.DEFAULT_LIGHTS) != 0) {
                    // Lights need both FLAG_SHOW_LIGHTS and DEFAULT_LIGHTS, while sound and
                    // vibration need only their defaults bit.
                    notification.flags |= Notification.FLAG_SHOW_LIGHTS;
                    notification.defaults |= Notification.DEFAULT_LIGHTS;
                }
            }

            // Posted only while UserSession reports a non-zero uid. The id is the same hash that
            // cancelNotification recomputes.
            if (notification != null && UserSession.getMyUid() != 0L) {
                this.notificationManager
                        .notify((message.getTargetID() + message.getTargetAppKey()).hashCode(),
                                notification);
            }

        }
    }

    /**
     * Returns early on a null message. A message whose conversation does not exist is only logged:
     * no info refresh, no event, no notification.
     */
    private void processMessage(InternalMessage message, boolean notify, boolean postEvent) {
        if (null == message) {
            Logger.info(STRINGS[0], STRINGS[20]);
            return;
        }

        ConversationImpl conversation =
                ConversationManager.getInstance().getExistingConversation(
                        message.getTargetType(), message.getTargetID(), message.getTargetAppKey());

        if (null != conversation) {
            switch (conversation.getType()) {
                case group:
                    long gid;

                    try {
                        // The group target id must parse as a long; otherwise processing stops
                        // with an error log and no event is posted.
                        gid = Long.parseLong(conversation.getTargetId());
                    } catch (NumberFormatException ex) {
                        Logger.error(STRINGS[0], STRINGS[19]);
                        return;
                    }

                    InternalGroupInfo info =
                            GroupMemberStore.getInstance().getGroupInfo(gid);

                    // Missing group info triggers a group info fetch; known info with an empty
                    // member list triggers a member fetch. Both tasks are started and not awaited,
                    // so processing continues at once.
                    if (null == info) {
                        new GetGroupInfoTask(gid, null, false, false, false).execute();
                    } else if (info.getMemberList().isEmpty()) {
                        new GetGroupMembersTask(gid, false, true).execute();
                    }

                    break;
                case single:
                    // Fetches the peer's user info only when the cache has no entry for that id
                    // and app key.
                    if (UserInfoCache.getInstance()
                            .getUserInfoByAppKey(conversation.getTargetId(), conversation.getTargetAppKey()) == null) {
                        new GetUserInfoTask(conversation.getTargetId(),
                                conversation.getTargetAppKey(),
                                null,
                                false,
                                false,
                                true).execute();
                    }

                    break;
                default:
                    break;
            }

            if (postEvent) {
                UserInfo fromUser = message.getFromUser();

                // A sender modification time newer than the cached user's triggers a refetch of
                // that user, started before the event is posted.
                if (fromUser != null
                        && message.getSenderUserInfoMTime() > fromUser.getmTime()) {
                    Logger.debug(STRINGS[0], STRINGS[22]);// 接收到消息时，发现会话对方用户信息过期
                    new GetUserInfoTask(fromUser.getUserID(), null, true, false, false).execute();
                }

                // The conversation's last message id and date are updated before the event is
                // posted.
                conversation.updateLastMsgDate(message.getServerMessageId(), message.getCreateTime());
                postMessageEvent(0, STRINGS[21], message);
            }

            // Only incoming messages can notify; messages this user sent never reach
            // showNotification.
            if (notify && message.getDirect() == MessageDirect.receive) {
                this.showNotification(message);
            }
        } else {
            Logger.debug(STRINGS[0], STRINGS[23]);
        }
    }

    /**
     * Public entry for one ChatMsg. Returns null when the config check fails, otherwise the parsed
     * message, possibly null. The message is dispatched here only when no download was started.
     */
    public final InternalMessage onMessageReceived(
            ChatMsg msgPB,
            boolean shouldNotify,
            boolean postEvent,
            int unreceiptCount) {
        if (!ConfigCheck.check(STRINGS[3])) {
            Logger.error(STRINGS[0], STRINGS[2]);
            return null;
        }

        String s = msgPB.getContent().toStringUtf8();
        Logger.debug(STRINGS[0], STRINGS[1] + s);
        InternalMessage message = (InternalMessage) MessageParser.parseReceivedMessage(msgPB, unreceiptCount);

        if (message != null && !startAutoDownload(message, shouldNotify, postEvent, false)) {
            dispatch(message, shouldNotify, postEvent);
        }

        return message;
    }

    /**
     * Returns null when the config check fails or the parser returns null; otherwise returns the
     * whole parsed list. At most one message from the batch is dispatched with notify set, and no
     * message in the batch ever has events posted.
     */
    public final Collection<InternalMessage> onMessagesSynced(long offset,
            List<SyncMsg> messages,
            Map<Long, ReceiptInfo> receiptInfos, Collection<Long> serverIds,
            Collection<Long> deletedRoamMsgs) {
        if (!ConfigCheck.check(STRINGS[5])) {
            Logger.error(STRINGS[0], STRINGS[6]);
            return null;
        }

        List<InternalMessage> msgList =
                MessageParser.buildMessageList(offset, messages, receiptInfos, serverIds,
                        deletedRoamMsgs);

        if (msgList == null) {
            return null;
        }

        Object[] msgs = msgList.toArray();

        // No notification is raised for the batch when serverIds is empty.
        boolean notify = !serverIds.isEmpty();

        int itemCount = msgs.length;
        InternalMessage lastMsg = null;
        boolean isLast;

        for (int i = 0; i < itemCount; ++i) {
            InternalMessage item = (InternalMessage) msgs[i];

            // lastMsg tracks the latest item whose sending options allow notifications; this call
            // requires every item to have sending options.
            if (item.getSendingOptions().isShowNotification()) {
                lastMsg = item;
            }

            // Only the last 20 messages of a large batch are auto-downloaded
            boolean isStartForAutoDownload =
                    item.getContent().needAutoDownloadWhenRecv()
                            && (itemCount <= 20 || itemCount - 20 <= i);
            // Example with 25 items and notify true: items 5 to 24 that need download are fetched
            // blocking, and only item 24's download carries notify. If item 24 needs no download,
            // lastMsg is dispatched instead, with notify and without an event.
            isLast = itemCount - 1 == i;

            if (isStartForAutoDownload) {
                this.startAutoDownload(item, notify && isLast, false, true);
            } else if (notify && isLast) {
                this.dispatch(lastMsg, true, false);
            }
        }

        return msgList;
    }

    /**
     * Ignores null and otherwise applies every showNotification check, including the 5000 ms alert
     * throttle.
     */
    public final void notifyIfNeeded(InternalMessage message) {
        if (null != message) {
            this.showNotification(message);
        }
    }

    /**
     * Runs on the single RECEIVED thread, so pushed messages are parsed and dispatched one at a
     * time, with notification and event both enabled and an unreceipt count of 0.
     */
    public final void receiveMessageAsync(
            final ChatMsg msg) {
        RECEIVED.execute(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(msg, true, true, 0);
            }
        });
    }

    /**
     * Shares RECEIVED with receiveMessageAsync, so sync and push messages are handled in one
     * sequence.
     */
    public final void receiveRemoteAsync(
            final SyncMsg remote, final int unreceiptCount) {
        RECEIVED.execute(new Runnable() {
            @Override
            public void run() {
                handleReceivedMessage(remote, true, unreceiptCount);
            }
        });
    }

    /**
     * Recomputes the id that showNotification used for the conversation, from target id plus app
     * key; nothing happens if either value is null.
     */
    public final void cancelNotification(String fromId, String fromAppKey) {
        if (fromId != null && fromAppKey != null) {
            this.notificationManager.cancel((fromId + fromAppKey).hashCode());
        }
    }

    /**
     * Besides removing every notification, this stops dispatching and discards queued messages, so
     * they are never processed. Later messages queue until startDispatching is called.
     */
    public final void clearNotifications() {
        this.notificationManager.cancelAll();
        this.running.set(false);
        this.notifyQueue.clear();
    }

    /**
     * The flag is set before the drain starts, so new messages go straight to processMessage while
     * the separate thread empties the queue.
     */
    public final void startDispatching() {
        this.running.set(true);
        if (this.running.get()) {
            Logger.debug(STRINGS[0], STRINGS[4] + this.notifyQueue.size);
            // Drain the messages queued while dispatching was stopped
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    while (notifyQueue.hasNext()) {
                        Logger.debug(DRAIN_STRINGS[1], DRAIN_STRINGS[0] + notifyQueue.size);
                        PendingMessage pending = (PendingMessage) notifyQueue.poll();
                        processMessage(pending.message, pending.notify, pending.postEvent);
                    }
                }
            }).start();
        }
    }

    /**
     * Holds the arguments of a deferred dispatch until the drain thread hands them to
     * processMessage.
     */
    private final class PendingMessage {
        boolean notify;
        boolean postEvent;
        public InternalMessage message;

        public PendingMessage(InternalMessage msg, boolean notify, boolean postEvent) {
            this.message = msg;
            this.notify = notify;
            this.postEvent = postEvent;
        }
    }

    private final class MediaDownloadCallback extends DownloadCompletionCallback {
        private boolean notify;
        private boolean postEvent;
        private InternalMessage message;

        {
            // These defaults are always overwritten by the only constructor.
            this.notify = true;
            this.postEvent = true;
        }

        MediaDownloadCallback(InternalMessage message, boolean notify, boolean postEvent) {
            super(false);
            this.message = message;
            this.notify = notify;
            this.postEvent = postEvent;
        }

        /**
         * Runs when the download started by startAutoDownload ends. For non-compound content it
         * stores the file path and status, then dispatches with the flags captured at creation, so
         * a failed download still reaches events and notifications.
         */
        @Override
        public final void onComplete(int bizCode, String desc, File file) {
            String targetID = this.message.getTargetID();
            ConversationType conversationType = message.getTargetType();
            ConversationImpl conversation =
                    ConversationManager.getInstance()
                            .getExistingConversation(conversationType, targetID, message.getTargetAppKey());

            // Without an existing conversation the message is only logged and never dispatched.
            if (conversation == null) {
                Logger.warn(CALLBACK_STRINGS[0], CALLBACK_STRINGS[1]);
            } else {
                if (!(this.message.getContent() instanceof CompoundContent)) {
                    MessageStatus status = MessageStatus.receive_success;

                    // bizCode 0 means success: images get the file as their local thumbnail, voice
                    // as its local path, and the content is saved through the conversation. Any
                    // other code marks the message receive_fail.
                    if (bizCode == 0) {
                        ContentType contentType = message.getContentType();
                        switch (contentType) {
                            case image:
                                ImageContent imageContent = (ImageContent) message.getContent();
                                imageContent.setLocalThumbnailPath(file.getAbsolutePath());
                                break;
                            case voice:
                                VoiceContent voiceContent =
                                        (VoiceContent) message.getContent();
                                voiceContent.setLocalPath(file.getAbsolutePath());
                            default:
                                break;
                        }

                        conversation.updateMessageContent(this.message, this.message.getContent());
                    } else {
                        status = MessageStatus.receive_fail;
                    }

                    // Status is written only for received messages; a successful download writes
                    // receive_success.
                    if (MessageDirect.receive == this.message.getDirect()) {
                        conversation.updateMessageStatus(this.message, status);
                    }
                }
                CommonManager.this.dispatch(this.message, this.notify, this.postEvent);
            }
        }
    }

}
