/*
 * Holds a group's id, name, owner uid, avatar path and member uid list as the client keeps them.
 */
package cn.jpush.im.android.conversation;

import android.text.TextUtils;

import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.e.AppKeyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A group as the client keeps it: name, owner and member uids. */
public class InternalGroupInfo extends GroupInfo {
    protected long gid;
    protected String groupName;
    protected long ownerUid;
    protected String avatar;
    protected List<Long> members = new ArrayList<Long>();

    public InternalGroupInfo(long gid, String groupName, long ownerUid, int noDisturb, List<Long> members) {
        this.gid = gid;
        this.groupName = groupName;
        this.ownerUid = ownerUid;
        this.noDisturb = noDisturb;
        // The list is stored as given, not copied, so later changes by the caller show here.
        this.members = members;
    }

    public long getGroupID() {
        return gid;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getOwnerUid() {
        return ownerUid;
    }

    public File getAvatarFile() {
        return avatar == null ? null : new File(avatar);
    }

    public List<Long> getMemberList() {
        return members;
    }

    /**
     * A fresh insertion-ordered set on each call, with duplicate uids dropped.
     */
    public Set<Long> getMemberUids() {
        return new LinkedHashSet<Long>(members);
    }

    // a group without a name is called after its first members
    public String defaultTitle(String customTitle) {
        // Uses up to the first five members; each name is the nickname, else the user name, else
        // the uid as text when the lookup finds no one. Example: members [7, 9], with 7 nicknamed
        // "n" and 9 unknown, give "n,9"; no members give the gid as text.
        List<String> names = new ArrayList<String>();
        for (Long uid : members.subList(0, Math.min(5, members.size()))) {
            UserInfo user = AppKeyUtil.lookupUser(uid);
            names.add(user == null ? String.valueOf(uid)
                    : TextUtils.isEmpty(user.getNickname()) ? ((UserEntry) user).getUserName() : user.getNickname());
        }
        return names.isEmpty() ? String.valueOf(gid) : TextUtils.join(",", names);
    }
}
