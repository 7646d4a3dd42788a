/*
 * Looks up each requested room id under the "chatroom" key and parses each answer into a
 * ChatRoomDetail. It collects the rooms that parsed and reports them with one result code for the
 * whole set.
 */
package cn.jpush.im.android.tasks;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.conversation.ChatRoomDetail;
import cn.jpush.im.android.e.ExtrasSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Asks the server for chat rooms' details. */
public class GetChatRoomInfoTask {
    public static final int NO_SUCH_ROOM = 898005;
    private final Set<Long> roomIds;
    private final RequestCallback<List<ChatRoomInfo>> callback;

    public GetChatRoomInfoTask(Set<Long> roomIds, RequestCallback<List<ChatRoomInfo>> callback, boolean... options) {
        this.roomIds = roomIds;
        this.callback = callback;
    }

    public void execute() {
        List<ChatRoomInfo> rooms = new ArrayList<ChatRoomInfo>();
        for (Long roomId : roomIds) {
            // A room whose answer does not parse comes back null and is left out of the list.
            ChatRoomDetail room = ExtrasSerializer.fromJson(JCoreInterface.get("chatroom", roomId), ChatRoomDetail.class);
            if (room != null) {
                rooms.add(room);
            }
        }
        // Any missing room makes the sizes differ, so the code becomes NO_SUCH_ROOM while the
        // rooms found are still passed on. For example, 3 ids with 2 parsed gives 898005 and a
        // list of 2. An empty id set gives 0 and an empty list.
        boolean found = rooms.size() == roomIds.size();
        callback.gotResult(found ? 0 : NO_SUCH_ROOM, found ? "Success" : "chat room not exist", rooms);
    }
}
