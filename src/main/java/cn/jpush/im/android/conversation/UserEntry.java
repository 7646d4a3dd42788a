/*
 * Exposes the profile fields inherited from UserInfo through plain getters and setters, chooses a
 * display name, and merges another copy's profile into this one. Only setUserExtras transforms its
 * input, turning the map into text with ExtrasSerializer before storing it in extrasJson.
 */
package cn.jpush.im.android.conversation;

import android.text.TextUtils;

import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.e.ExtrasSerializer;

import java.util.Map;

/** A user as the client keeps it. */
public class UserEntry extends UserInfo {
    public String getUserName() {
        return userName;
    }

    /**
     * Tries the note name (only when withNoteName is true and it is non-empty), then a non-empty
     * nickname, then the user name. Example: an empty note name with nickname "k" gives "k" even
     * when withNoteName is true.
     */
    public String getDisplayName(boolean withNoteName) {
        if (withNoteName && !TextUtils.isEmpty(notename)) {
            return notename;
        }
        // The user name is returned even when null or empty, since nothing follows it.
        return TextUtils.isEmpty(nickname) ? userName : nickname;
    }

    public String getNoteText() {
        return noteText;
    }

    public String getSignature() {
        return signature;
    }

    public String getBirthdayString() {
        return birthday;
    }

    public String getRegion() {
        return region;
    }

    public String getAddress() {
        return address;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGenderString() {
        return genderString;
    }

    public String getExtrasJson() {
        return extrasJson;
    }

    public int getStar() {
        return star;
    }

    public int getBlacklist() {
        return blacklist;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setUserID(long uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNotename(String notename) {
        this.notename = notename;
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public void setNoteFlag(boolean noteFlag) {
        this.noteFlag = noteFlag;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setBirthdayString(String birthday) {
        this.birthday = birthday;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setGenderString(String genderString) {
        this.genderString = genderString;
    }

    public void setExtrasJson(String extrasJson) {
        this.extrasJson = extrasJson;
    }

    /**
     * Replaces extrasJson outright, so getExtrasJson afterwards returns the serialised map with no
     * earlier extras merged in.
     */
    public void setUserExtras(Map<String, String> extras) {
        this.extrasJson = ExtrasSerializer.serialize(extras);
    }

    public void setStar(int star) {
        this.star = star;
    }

    public void setBlacklist(int blacklist) {
        this.blacklist = blacklist;
    }

    /**
     * Also copied by merge when withNoDisturb is set.
     */
    public void setNoDisturb(int noDisturb) {
        this.noDisturb = noDisturb;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setmTime(int mTime) {
        this.mTime = mTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /** Takes another copy's profile; names and no-disturb only when asked to. */
    public void merge(UserEntry other, boolean withNoDisturb, boolean withUserName, boolean withNickname) {
        if (withNoDisturb) {
            noDisturb = other.noDisturb;
        }
        if (withUserName) {
            userName = other.userName;
        }
        if (withNickname) {
            nickname = other.nickname;
        }
        signature = other.signature;
        birthday = other.birthday;
        region = other.region;
        address = other.address;
        avatar = other.avatar;
        genderString = other.genderString;
        gender = other.gender;
        extrasJson = other.extrasJson;
        mTime = other.mTime;
    }
}
