/*
 * Base for a user's profile: ids, names, note, signature, birthday, region, address, avatar path,
 * gender, extras and flags such as blacklist and no-disturb. Gender is kept both as a string and
 * as a transient enum. Values are read through getters, and getSourceID returns the userName
 * field.
 */
package cn.jpush.im.android.api.model;

import java.io.File;

public abstract class UserInfo {
    public enum Field {
        nickname, birthday, signature, gender, region, address, extras
    }

    public enum Gender {
        unknown, male, female;

        /**
         * An index into values(): 1 gives male and 2 gives female; 0, negative numbers and 3 or
         * more all give unknown.
         */
        public static Gender get(int value) {
            return value > 0 && value < values().length ? values()[value] : unknown;
        }
    }

    protected long uid;
    protected String userName;
    protected String appKey;
    protected String nickname;
    protected String notename;
    protected String noteText;
    protected String signature;
    protected String birthday;
    protected String region;
    protected String address;
    protected String avatar;
    /**
     * Starts as an empty string rather than null.
     */
    protected String genderString = "";
    /**
     * Transient and unknown by default, so it is not read from serialized data along with the
     * other fields.
     */
    protected transient Gender gender = Gender.unknown;
    protected String extrasJson;
    protected int star;
    protected int blacklist;
    protected int noDisturb;
    protected boolean friend;
    protected boolean noteFlag;
    protected int mTime;
    protected int status;
    protected String memo;

    public long getUserID() {
        return uid;
    }

    public String getAppKey() {
        return appKey;
    }

    // the user's own id at the app that registered it
    public String getSourceID() {
        return userName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNotename() {
        return notename;
    }

    public int getNoDisturb() {
        return noDisturb;
    }

    public int getmTime() {
        return mTime;
    }

    /**
     * Returns a File for the stored avatar path, or null when no path is set; the file itself need
     * not exist.
     */
    public File getAvatarFile() {
        return avatar == null ? null : new File(avatar);
    }
}
