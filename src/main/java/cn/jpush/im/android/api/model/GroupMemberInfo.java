/*
 * Member roles in a group, each mapped to a fixed int: 0 for an ordinary member and 1 for a
 * keeper.
 */
package cn.jpush.im.android.api.model;

public class GroupMemberInfo {
    public enum Type {
        group_member(0), group_keeper(1);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
