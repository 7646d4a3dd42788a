/*
 * Chat-room info built from a room id and filled later by copyFrom with fields from a server
 * result. getOwnerInfo resolves the owner's user info in one of two ways. If ownerUID is still 0,
 * it first runs GetChatRoomInfoTask to learn the owner, caches that id, then runs GetUserInfoTask.
 * Otherwise it calls AppKeyUtil.fetchUserInfo and hands the first user, or null, to the callback.
 */
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.model.ChatRoomInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.e.AppKeyUtil;
import cn.jpush.im.android.e.ConfigCheck;
import cn.jpush.im.android.tasks.GetChatRoomInfoTask;
import cn.jpush.im.android.tasks.GetUserInfoTask;

import java.util.Collections;
import java.util.List;

/**
 * 聊天室具体信息对象
 */
public class ChatRoomDetail extends ChatRoomInfo{
    private static final String ownerInfoKey = "".intern();

    public ChatRoomDetail(long id) {
        super();
        this.roomID = id;
    }

    final void copyFrom(ChatRoomDetail newChatRoomInfo) {
        // Every listed field except roomID is copied, so the detail keeps its own id.
        this.name = newChatRoomInfo.name;
        this.appkey = newChatRoomInfo.appkey;
        this.ownerUID = newChatRoomInfo.ownerUID;
        this.maxMemberCount = newChatRoomInfo.maxMemberCount;
        this.desc = newChatRoomInfo.desc;
        this.totalMemberCount = newChatRoomInfo.totalMemberCount;
        this.createTime = newChatRoomInfo.createTime;
    }

    public final void setName(String name) {
        this.name = name;
    }

    @Override
    public void getOwnerInfo(final GetUserInfoCallback callback) {
        if (!ConfigCheck.checkInit(ownerInfoKey, callback)) {
            return;
        }
        //聊天室创建者信息
        if (0 == ownerUID) {
            //创建者ID未知,需要先获取聊天室信息
            new GetChatRoomInfoTask(Collections.singleton(roomID), new RequestCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage, Object result) {
                    List<ChatRoomInfo> details = (List<ChatRoomInfo>) result;
                    if (null != details && 0 < details.size()) {
                        ChatRoomDetail info = (ChatRoomDetail)details.get(0);
                        // Caching the owner id means later calls skip the room lookup and take the
                        // fetchUserInfo branch.
                        ownerUID = info.ownerUID;
                        new GetUserInfoTask(info.ownerUID, callback, true, false, false).execute();
                    } else {
                        // With no room details, the callback gets the task's response code and
                        // message with a null user.
                        ConfigCheck.invokeCallback(callback, responseCode, responseMessage, null);
                    }
                }
            }, false).execute();
        } else {
            AppKeyUtil.fetchUserInfo(ownerUID, new GetUserInfoListCallback() {
                @Override
                public void gotResult(int responseCode, String responseMessage, List<UserInfo> userInfos) {
                    // An empty or null list yields a null owner, passed on along with the response
                    // code and message.
                    UserInfo owner =  (null != userInfos && !userInfos.isEmpty())? userInfos.get(0):null;
                    ConfigCheck.invokeCallback(callback, responseCode, responseMessage, owner);
                }
            });
        }
    }
}
