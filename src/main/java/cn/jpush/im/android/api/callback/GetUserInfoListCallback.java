/*
 * Abstract receiver of a request's response code, message and list of UserInfo.
 */
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.UserInfo;

import java.util.List;

public abstract class GetUserInfoListCallback {
    public final boolean isRunInUIThread;

    /**
     * With no argument, isRunInUIThread is true; the other constructor lets the caller choose.
     */
    protected GetUserInfoListCallback() {
        this(true);
    }

    protected GetUserInfoListCallback(boolean isRunInUIThread) {
        this.isRunInUIThread = isRunInUIThread;
    }

    public abstract void gotResult(int responseCode, String responseMessage, List<UserInfo> userInfoList);
}
