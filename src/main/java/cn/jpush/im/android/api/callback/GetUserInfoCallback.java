/*
 * Abstract receiver of a user-info request's response code, message and UserInfo.
 */
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;

public abstract class GetUserInfoCallback {
    public final boolean isRunInUIThread;

    /**
     * The no-argument constructor sets isRunInUIThread to true.
     */
    protected GetUserInfoCallback() {
        this(true);
    }

    protected GetUserInfoCallback(boolean isRunInUIThread) {
        this.isRunInUIThread = isRunInUIThread;
    }

    public abstract void gotResult(int responseCode, String responseMessage, UserInfo userInfo);
}
