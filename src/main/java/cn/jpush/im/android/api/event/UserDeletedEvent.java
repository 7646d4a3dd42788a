/*
 * Event carrying the own user's info when the account was deleted.
 */
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.UserInfo;

public class UserDeletedEvent {
    private final UserInfo myInfo;

    public UserDeletedEvent(UserInfo myInfo) {
        this.myInfo = myInfo;
    }
}
