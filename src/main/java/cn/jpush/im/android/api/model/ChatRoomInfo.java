package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.callback.GetUserInfoCallback;

/** A chat room; the client treats it as a group for its no-disturb setting. */
public abstract class ChatRoomInfo extends GroupInfo {
    /**
     * None of these fields hides GroupInfo's. noDisturb still comes from GroupInfo.
     */
    protected long roomID;
    protected String name;
    protected String appkey;
    protected long ownerUID;
    protected int maxMemberCount;
    protected String desc;
    protected int totalMemberCount;
    protected long createTime;

    /**
     * ChatRoomManager names a room's conversation after this.
     */
    public String getName() {
        return name;
    }

    /**
     * The answer comes through the callback, not as a return value.
     */
    public abstract void getOwnerInfo(GetUserInfoCallback callback);
}
