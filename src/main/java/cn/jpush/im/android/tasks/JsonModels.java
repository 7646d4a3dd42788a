package cn.jpush.im.android.tasks;

/** JSON the server puts in event descriptions. */
public final class JsonModels {
    /** A contact's note name and note text. */
    public static class ContactInfoEntity {
        public String memo_name;
        public String memo_others;
    }

    /** What changed in a group, and its new value. */
    public static class UpdateEntity {
        public enum Type {
            /**
             * Each constant's number is the one found in the JSON's type field.
             */
            group_type_changed(1), group_max_member_count_changed(2);

            private final int value;

            Type(int value) {
                this.value = value;
            }

            public static Type getTypeFromValue(int value) {
                for (Type type : values()) {
                    if (type.value == value) {
                        return type;
                    }
                }
                // Unknown numbers give null, so callers must check before using the result.
                return null;
            }
        }

        /**
         * Holds one of Type's numbers; result is the new value as text.
         */
        public int type;
        public String result;
    }
}
