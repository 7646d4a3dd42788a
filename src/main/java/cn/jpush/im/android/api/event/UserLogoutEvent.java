/*
 * Event carrying the own user's info at logout.
 */
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.UserInfo;

public class UserLogoutEvent {
    private final UserInfo myInfo;

    public UserLogoutEvent(UserInfo myInfo) {
        this.myInfo = myInfo;
    }
}
