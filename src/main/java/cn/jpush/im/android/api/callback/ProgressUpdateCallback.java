package cn.jpush.im.android.api.callback;

/** Told how far an upload or download of a message's media has got. */
public abstract class ProgressUpdateCallback {
}
