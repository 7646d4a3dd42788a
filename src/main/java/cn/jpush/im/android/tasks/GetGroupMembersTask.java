package cn.jpush.im.android.tasks;

/** Asks the server for a group's members and keeps them. */
public class GetGroupMembersTask {
    private final long gid;

    public GetGroupMembersTask(long gid, boolean... options) {
        this.gid = gid;
    }

    public void execute() {
        // Members come with the group, so storing the group stores them too; the returned group is
        // not needed.
        GetGroupInfoTask.fetch(gid);
    }
}
