package cn.jpush.im.android.api.model;

/** A conversation with one user, a group or a chat room. */
public abstract class Conversation {
}
