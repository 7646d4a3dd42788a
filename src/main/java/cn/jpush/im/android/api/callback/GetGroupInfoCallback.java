/*
 * Abstract receiver of a group-info request's response code, message and GroupInfo, with
 * isRunInUIThread fixed when it is created.
 */
package cn.jpush.im.android.api.callback;

import cn.jpush.im.android.api.model.GroupInfo;

public abstract class GetGroupInfoCallback {
    public final boolean isRunInUIThread;

    protected GetGroupInfoCallback(boolean isRunInUIThread) {
        this.isRunInUIThread = isRunInUIThread;
    }

    public abstract void gotResult(int responseCode, String responseMessage, GroupInfo groupInfo);
}
