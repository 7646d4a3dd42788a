/*
 * Event saying the login state changed, with the user's own info and a reason such as logout, a
 * disabled or deleted account, or a password change.
 */
package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.UserInfo;

public class LoginStateChangeEvent {
    public enum Reason {
        user_logout, user_disabled, user_deleted, user_password_change
    }

    private final UserInfo myInfo;
    private final Reason reason;

    public LoginStateChangeEvent(UserInfo myInfo, Reason reason) {
        this.myInfo = myInfo;
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
