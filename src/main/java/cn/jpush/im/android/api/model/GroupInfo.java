/*
 * Base for group data, holding the group's no-disturb value.
 */
package cn.jpush.im.android.api.model;

public abstract class GroupInfo {
    protected int noDisturb;

    public int getNoDisturb() {
        return noDisturb;
    }
}
