/*
 * Entering a room first asks GetChatRoomInfoTask about that one room id. On success it gets or
 * creates a chatroom conversation keyed by the id as a string and named after the first room
 * returned. The caller's callback gets the task's code and message either way, with a null
 * conversation on failure. Leaving a room only answers the callback.
 */
package cn.jpush.im.android.api;

import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.tasks.GetChatRoomInfoTask;
import cn.jpush.im.android.userdb.ConversationManager;
import cn.jpush.im.api.BasicCallback;

import java.util.Collections;
import java.util.List;

/** The chat rooms the app enters by room id: the room is looked up on the server, then its conversation opens. */
public final class ChatRoomManager {

    public static void enterChatRoom(long roomId, RequestCallback<Conversation> callback) {
        new GetChatRoomInfoTask(Collections.singleton(roomId), new RequestCallback<List<ChatRoomInfo>>() {
            @Override
            public void gotResult(int code, String message, List<ChatRoomInfo> rooms) {
                // On any non-zero code the conversation stays null; on code 0 rooms.get(0) is
                // read, so a success must carry at least one room.
                Conversation conversation = code != 0 ? null : ConversationManager.getInstance()
                        .getOrCreateConversation(ConversationType.chatroom, String.valueOf(roomId), null, rooms.get(0).getName(), 0);
                callback.gotResult(code, message, conversation);
            }
        }).execute();
    }

    /**
     * No request is made here: a non-null callback is told code 0 with "Success", and a null
     * callback is ignored.
     */
    public static void leaveChatRoom(long roomId, BasicCallback callback) {
        if (callback != null) {
            callback.gotResult(0, "Success");
        }
    }
}
