/*
 * Keeps an in-memory LRU map of user records, keyed by user ID, in front of the user database
 * table. Lookups check the map first, load misses through UserInfoDao and cache what they find.
 * Each update method writes ContentValues to the database, either directly or through an
 * asynchronous transaction, and then patches the cached entry if one exists, so the map and the
 * table agree. The static helpers forward to UserInfoDao and bypass the map. Column keys and log
 * text come from two string tables, which the two decode methods build when the class loads.
 */
package cn.jpush.im.android.userdb;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.im.android.api.exceptions.JMessageException;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.UserEntry;
import cn.jpush.im.android.e.AppKeyUtil;
import cn.jpush.im.android.e.ExtrasSerializer;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.helpers.collection.cache.CacheMap;
import cn.jpush.im.android.helpers.collection.cache.impl.LruCacheMap;
import cn.jpush.im.android.tasks.JsonModels;
import cn.jpush.im.android.userdb.core.Database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One process-wide instance is obtained through getInstance, and the private constructor stops
 * other code from creating a second map.
 */
public final class UserInfoCache {

    /**
     * This LRU map is read and changed only by the instance methods. getUserInfo returns the
     * cached objects themselves, so setters called in the update methods also change objects that
     * callers already hold.
     */
    private CacheMap<Long, UserEntry> userCache = new LruCacheMap<Long, UserEntry>();

    private static UserInfoCache instance = null;

    private UserInfoCache() {
    }

    /**
     * Static lookups like this one go straight to UserInfoDao and neither read nor fill the user
     * cache.
     */
    public static long getUserIdFromDb(SQLiteDatabase db, String userName) {
        return UserInfoDao.getUserIdByName(db, userName);
    }

    /**
     * The instance is created on the first call, and the method is synchronized so that two
     * threads racing on that first call cannot each create one.
     */
    public static synchronized UserInfoCache getInstance() {
        if (instance == null) {
            instance = new UserInfoCache();
        }
        return instance;
    }

    public static int getBlacklist(long userId) {
        return UserInfoDao.getBlacklist(userId);
    }

    public static long getUserIdByAppKey(String appKey, String userName){
        return UserInfoDao.getUserIdByNameAndAppKey(userName, appKey);
    }

    public static List<UserInfo> getAllUsers(){
        return UserInfoDao.getAllUsers();
    }

    /**
     * Given null, this caches nothing and returns false; otherwise it stores or replaces the entry
     * under its user ID.
     */
    private boolean cacheUser(UserEntry u) {
        if (u != null) {
            userCache.put(u.getUserID(), u);
            return true;
        }
        return false;
    }

    /**
     * Entries with a null key or value are skipped, so IDs the database could not resolve stay
     * uncached and are queried again next time; the method always returns true.
     */
    private boolean cacheUsers(Map<Long, UserEntry> users) {
        Set<Map.Entry<Long, UserEntry>> entries = users.entrySet();
        for (Map.Entry<Long, UserEntry> item : entries) {
            if (item.getKey() != null && item.getValue() != null) {
                userCache.put(item.getKey(), item.getValue());
            }
        }
        return true;
    }

    public static int getNoDisturb(long id) {
        return UserInfoDao.getNoDisturb(id);
    }

    public static int getFriendFlag(long id) {
        return UserInfoDao.getFriendFlag(id);
    }

    public static String getNoteName(long id) {
        return UserInfoDao.getNoteName(id);
    }

    public static String getNoteText(long id) {
        return UserInfoDao.getNoteText(id);
    }

    public static String[] getUserKeys(long id) {
        return UserInfoDao.getUserKeys(id);
    }

    private UserEntry getCachedUser(long userId) {
        return userCache.get(userId);
    }


    /**
     * A cache hit is returned as is. On a miss the entry is read from UserInfoDao and cached if
     * non-null, so a user absent from the database yields null and is queried again on every call.
     */
    public final UserEntry getUserInfo(long userId) {
        UserEntry u = getCachedUser(userId);
        if (u == null) {
            u = UserInfoDao.getUserInfo(userId);
            if (u != null) {
                cacheUser(u);
            }
        }
        return u;
    }

    /**
     * Only the map is emptied; the table is untouched, and later lookups reload entries from the
     * database.
     */
    public final void clearCache() {
        userCache.clear();
    }

    public final UserEntry getUserInfoByAppKey(String userName, String appKey) {
        // The ID is computed from appKey and userName by AppKeyUtil rather than looked up, and
        // both the cache and the database are queried by that derived ID.
        long userId = AppKeyUtil.toUserId(appKey, userName);
        UserEntry u = getCachedUser(userId);
        if (u == null) {
            u = UserInfoDao.getUserInfo(userId);
            if (u != null) {
                cacheUser(u);
            }
        }
        return u;
    }

    /**
     * Returns null for a null collection. Otherwise it returns the users found, in the iteration
     * order of userIds; a duplicate ID appears only once and unknown IDs are dropped.
     */
    public final List<UserEntry> getUserInfos(Collection<Long> userIds) {
        if (userIds == null) {
            return null;
        }
        // The LinkedHashMap keeps first-seen order and collapses duplicates; a null value marks an
        // ID that still has to be loaded.
        Map<Long, UserEntry> users = new LinkedHashMap<Long, UserEntry>();
        List<UserEntry> resultList = new ArrayList<UserEntry>();

        for (Long userId : userIds) {
            UserEntry u = getCachedUser(userId);
            users.put(userId, u);
        }

        // The database is queried only if at least one ID missed the cache, and loadUsers receives
        // the whole map to fill in. For example, IDs 5, 7, 5 with only 5 cached give the map {5:
        // u5, 7: null}. After loading, the result is [u5, u7], or [u5] if 7 is not in the table.
        if (users.containsValue(null)) {
            UserInfoDao.loadUsers(users);
            cacheUsers(users);
        }
        resultList.addAll(users.values());
        // Removes every remaining null, meaning the IDs found neither in the cache nor in the
        // database.
        resultList.removeAll(Collections.singleton(null));

        return resultList;
    }

    /**
     * Each map entry is written as a column value. Extras go through ExtrasSerializer and
     * everything else is stringified. Afterwards, the seven fields handled below are copied onto
     * the cached entry; any other key reaches the database but not the cache.
     */
    public final void updateUserInfo(long userId, Map<String, Object> map) {
        ContentValues cv = new ContentValues();
        Set<Map.Entry<String, Object>> entries = map.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            if (entry.getKey() == UserInfo.Field.extras.toString()) {
                String extras = ExtrasSerializer.serialize(entry.getValue());
                cv.put(entry.getKey(), extras);
            } else {
                cv.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        UserInfoDao.updateById(cv, userId);

        // Cache patching casts the values directly, so the caller must pass gender as an Integer,
        // extras as a Map<String, String> and the other fields as Strings. If a cast fails, the
        // database write above has already happened.
        UserEntry u = getCachedUser(userId);
        if (u != null) {
            if (map.containsKey(UserInfo.Field.address.toString()))
                u.setAddress((String) map.get(UserInfo.Field.address.toString()));
            if (map.containsKey(UserInfo.Field.birthday.toString()))
                u.setBirthdayString((String) map.get(UserInfo.Field.birthday.toString()));
            if (map.containsKey(UserInfo.Field.gender.toString()))
                u.setGender(UserInfo.Gender.get((Integer) map.get(UserInfo.Field.gender.toString())));
            if (map.containsKey(UserInfo.Field.region.toString()))
                u.setRegion((String) map.get(UserInfo.Field.region.toString()));
            if (map.containsKey(UserInfo.Field.nickname.toString()))
                u.setNickname((String) map.get(UserInfo.Field.nickname.toString()));
            if (map.containsKey(UserInfo.Field.signature.toString()))
                u.setSignature((String) map.get(UserInfo.Field.signature.toString()));
            if (map.containsKey(UserInfo.Field.extras.toString()))
                u.setUserExtras((Map<String, String>) map.get(UserInfo.Field.extras.toString()));
        }
    }

    /**
     * The gender is stored as its ordinal in string form, while the cached entry gets the enum
     * itself. Like every single-field update below, this writes the database synchronously first,
     * patches the cached entry only if present, and returns true.
     */
    public final boolean updateGender(long uid, UserInfo.Gender gender) {
        String genderValue = String.valueOf(gender.ordinal());
        ContentValues cv = new ContentValues();
        cv.put(strings[3], genderValue);
        UserInfoDao.updateById(cv, uid);

        UserEntry u = getCachedUser(uid);
        if (u != null) {
            u.setGender(gender);
        }

        return true;
    }

    /**
     * An uncached user is not loaded here; the next getUserInfo call reads the new nickname from
     * the table.
     */
    public final boolean updateNickname(long uid, String nickname) {
        ContentValues cv = new ContentValues();
        cv.put(strings[17], nickname);
        UserInfoDao.updateById(cv, uid);

        UserEntry u = getCachedUser(uid);
        if (u != null) {
            u.setNickname(nickname);
        }
        return true;
    }

    public final boolean updateRegion(long uid, String region) {
        ContentValues cv = new ContentValues();
        cv.put(strings[16], region);
        UserInfoDao.updateById(cv, uid);

        UserEntry u = getCachedUser(uid);
        if (u != null) {
            u.setRegion(region);
        }
        return true;
    }


    public final boolean updateSignature(long uid, String signature) {
        ContentValues cv = new ContentValues();
        cv.put(strings[15], signature);
        UserInfoDao.updateById(cv, uid);

        UserEntry u = getCachedUser(uid);
        if (u != null) {
            u.setSignature(signature);
        }
        return true;
    }


    public final boolean updateAddress(long uid, String address) {
        ContentValues cv = new ContentValues();
        cv.put(strings[8], address);
        UserInfoDao.updateById(cv, uid);

        UserEntry u = getCachedUser(uid);
        if (u != null) {
            u.setAddress(address);
        }
        return true;
    }

    public final boolean updateBirthday(long uid, String birthday) {
        ContentValues cv = new ContentValues();
        cv.put(strings[4], birthday);
        UserInfoDao.updateById(cv, uid);

        UserEntry u = getCachedUser(uid);
        if (u != null) {
            u.setBirthdayString(birthday);
        }
        return true;
    }

    public final boolean updateAppKey(long uid, String appKey) {
        ContentValues cv = new ContentValues();
        cv.put(strings[11], appKey);
        UserInfoDao.updateById(cv, uid);

        UserEntry u = getCachedUser(uid);
        if (u != null) {
            u.setAppKey(appKey);
        }
        return true;
    }

    public final boolean updateMemo(long uid, String memo) {
        ContentValues cv = new ContentValues();
        cv.put(strings[2], memo);
        UserInfoDao.updateById(cv, uid);

        UserEntry u = getCachedUser(uid);
        if (u != null) {
            u.setMemo(memo);
        }
        return true;
    }

    public final boolean updateStatus(long uid, int status) {
        ContentValues cv = new ContentValues();
        cv.put(strings[13], status);
        UserInfoDao.updateById(cv, uid);

        UserEntry u = getCachedUser(uid);
        if (u != null) {
            u.setStatus(status);
        }
        return true;
    }

    /**
     * The star flag is stored as 1 or 0 in both the database and the cache.
     */
    public final boolean updateFlag(long uid, boolean isStar) {
        ContentValues updateValues = new ContentValues();
        updateValues.put(strings[1], isStar ? 1 : 0);
        UserInfoDao.updateById(updateValues, uid);

        UserEntry u = getCachedUser(uid);
        if (u != null) {
            u.setStar(isStar ? 1 : 0);
        }

        return true;
    }

    /**
     * Returns false only for null. The database save is asynchronous while the merge into a cached
     * copy is immediate, so the cache can show the change before the row is written.
     */
    public final boolean updateUser(UserEntry user) {
        if (user == null)
            return false;
        UserInfoDao.saveUserInfoAsync(user);
        UserEntry cachedUser = getCachedUser(user.getUserID());
        if (cachedUser != null) {
            cachedUser.merge(user, false, false, false);
        }
        return true;
    }

    /**
     * All IDs are written in one bulk database update. Each of them that is cached then gets the
     * same star value; uncached IDs are read from the table later.
     */
    public final boolean updateFlagForUsers(Collection<Long> uidList, boolean isStar) {
        ContentValues updateValues = new ContentValues();
        updateValues.put(strings[1], isStar ? 1 : 0);
        UserInfoDao.updateUsers(uidList, updateValues);

        for (Long aLong : uidList) {
            UserEntry cachedUser = getCachedUser(aLong);
            if(cachedUser != null) {
                cachedUser.setStar(isStar ? 1 : 0);
            }
        }

        return true;
    }


    /**
     * The data is saved by an asynchronous transaction that receives all four flags. Cached copies
     * are merged at once with updateNoDisturb, needUpdateName and needUpdateNickname, while
     * updateBlacklistAndFriend reaches only the transaction. Returns false only for a null list.
     */
    public final boolean updateUsers(List<UserEntry> userEntries, boolean updateBlacklistAndFriend,
                                     boolean updateNoDisturb, boolean needUpdateName,
                                     boolean needUpdateNickname) {
        if (userEntries == null) {
            return false;
        }

        DbOperator.executeInTransactionAsync(new UserInfoDao.UpdateUsersTransaction(userEntries, updateBlacklistAndFriend,
                updateNoDisturb, needUpdateName, needUpdateNickname));

        for (UserEntry userEntry : userEntries) {
            UserEntry cachedUser = getCachedUser(userEntry.getUserID());
            if (cachedUser != null) {
                cachedUser.merge(userEntry, updateNoDisturb, needUpdateName, needUpdateNickname);
            }
        }

        return true;
    }


    /**
     * The note flag is stored as 1 or 0, and the cache takes the boolean.
     */
    public final boolean updateNoteFlag(long uid, boolean isNote) {
        ContentValues cv = new ContentValues();
        cv.put(strings[9], isNote ? 1 : 0);
        UserInfoDao.updateById(cv, uid);

        UserEntry u = getCachedUser(uid);
        if (u != null) {
            u.setNoteFlag(isNote);
        }
        return true;
    }

    public final boolean updateNoteText(long uid, String noteText) {
        ContentValues cv = new ContentValues();
        cv.put(strings[0], noteText);
        UserInfoDao.updateById(cv, uid);

        UserEntry u = getCachedUser(uid);
        if (u != null) {
            u.setNoteText(noteText);
        }
        return true;
    }


    /**
     * The block state is stored as 1 or 0 and mirrored into the cached entry's blacklist value.
     */
    public final boolean updateBlockFlag(long uid, boolean isBlock) {
        ContentValues cv = new ContentValues();
        cv.put(strings[6], isBlock ? 1 : 0);
        UserInfoDao.updateById(cv, uid);

        UserEntry u = getCachedUser(uid);
        if (u != null) {
            u.setBlacklist(isBlock ? 1 : 0);
        }
        return true;
    }

    public final boolean updateBlockFlags(Collection<Long> uidList, boolean isBlock) {
        ContentValues updateValues = new ContentValues();
        updateValues.put(strings[6], isBlock ? 1 : 0);
        UserInfoDao.updateUsers(uidList, updateValues);

        for (Long aLong : uidList) {
            UserEntry cachedUser = getCachedUser(aLong);
            if(cachedUser != null) {
                cachedUser.setBlacklist(isBlock ? 1 : 0);
            }
        }
        return true;
    }

    /**
     * Marks each given user as noted and copies their non-null memo fields into the database and
     * the cache, all within one asynchronous transaction. Returns false for a null map, and
     * otherwise true as soon as the work is queued, before anything is written.
     */
    public final boolean updateContactInfos(final Map<Long, JsonModels.ContactInfoEntity> contactInfos) {
        if (contactInfos == null) {
            return false;
        }
        // One ContentValues object is reused for every user: the note-flag key stays set to 1
        // throughout, while the two memo keys are reset on each iteration.
        final ContentValues cv = new ContentValues();
        cv.put(strings[9], 1);

        DbOperator.executeInTransactionAsync(new DbOperator.Transaction() {
            @Override
            public final Object execInTransaction(Database database) throws JMessageException {
                Set<Map.Entry<Long, JsonModels.ContactInfoEntity>> iterator = contactInfos.entrySet();
                for (Map.Entry<Long, JsonModels.ContactInfoEntity> item : iterator) {
                    long userId = item.getKey();
                    JsonModels.ContactInfoEntity contact = item.getValue();
                    // Removing both memo keys first stops one contact's values from carrying over
                    // to a later user whose entry lacks them, so a null contact updates only the
                    // note flag.
                    cv.remove(contactStrings[1]);
                    cv.remove(contactStrings[0]);
                    if (contact != null && contact.memo_name != null) {
                        cv.put(contactStrings[1], contact.memo_name);
                    }
                    if (contact != null && contact.memo_others != null) {
                        cv.put(contactStrings[0], contact.memo_others);
                    }

                    UserInfoDao.updateById(cv, userId);

                    // Cached entries are patched on the thread that runs the transaction, not on
                    // the caller's thread.
                    UserEntry u = getCachedUser(userId);
                    if (u != null) {
                        u.setNoteFlag(true);
                        if (contact != null && contact.memo_name != null) {
                            u.setNotename(contact.memo_name);
                        }
                        if (contact != null && contact.memo_others != null) {
                            u.setNoteText(contact.memo_others);
                        }
                    }
                    // Logs the user ID together with the values just written for it.
                    Logger.debug(contactStrings[3], contactStrings[2] + userId + contactStrings[4] + cv);
                }
                return null;
            }
        });


        return true;
    }

    /**
     * Writes the note name to the database, then sets it on the cached entry if one is present.
     */
    public final boolean updateNoteName(long uid, String noteName) {
        ContentValues cv = new ContentValues();
        cv.put(strings[10], noteName);
        UserInfoDao.updateById(cv, uid);

        UserEntry u = getCachedUser(uid);
        if (u != null) {
            u.setNotename(noteName);
        }
        return true;
    }

    /**
     * One bulk update sets note flag 0 and empties the note name and note text for the listed
     * users; then the same reset is applied to those that are cached.
     */
    public final boolean clearNotes(Collection<Long> uidList) {
        ContentValues cv = new ContentValues();
        cv.put(strings[9], 0);
        cv.put(strings[10], "");
        cv.put(strings[0], "");

        UserInfoDao.updateUsers(uidList, cv);

        for (Long uid : uidList) {
            UserEntry u = getCachedUser(uid);
            if (u != null) {
                u.setNoteFlag(false);
                u.setNotename("");
                u.setNoteText("");
            }
        }
        return true;
    }

    /**
     * This is the same reset as clearNotes, but done as one DbOperator update using the stored
     * table name and where clause, followed by a pass over every cached entry.
     */
    public final boolean clearAllNotes() {
        ContentValues cv = new ContentValues();
        cv.put(strings[9], 0);
        cv.put(strings[10], "");
        cv.put(strings[0], "");
        DbOperator.update(strings[7], cv, strings[14], null);

        Collection<UserEntry> values = userCache.values();
        for (UserEntry u : values) {
            if (u != null) {
                u.setNoteFlag(false);
                u.setNotename("");
                u.setNoteText("");
            }
        }
        return true;
    }


    /**
     * Clears the star flag with one table-level update, then sets it to 0 on every cached entry.
     */
    public final boolean resetStarFlags(){
        ContentValues cv = new ContentValues();
        cv.put(strings[1], 0);
        DbOperator.update(strings[7], cv, strings[12], null);

        Collection<UserEntry> values = userCache.values();
        for (UserEntry u : values) {
            if (u != null) {
                u.setStar(0);
            }
        }
        return true;
    }

    /**
     * Clears the block flag with one table-level update, then sets the blacklist value to 0 on
     * every cached entry.
     */
    public final boolean resetBlockFlags(){
        ContentValues cv = new ContentValues();
        cv.put(strings[6], 0);
        DbOperator.update(strings[7], cv, strings[5], null);

        Collection<UserEntry> values = userCache.values();
        for (UserEntry u : values) {
            if (u != null) {
                u.setBlacklist(0);
            }
        }
        return true;
    }

    /**
     * These column keys are filled once when the class loads. Each index is a fixed slot used
     * throughout the class, so reordering the entries would change which column every method
     * writes.
     */
    private static final String[] strings = new String[]{decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

    /**
     * Keys and log text used only by updateContactInfos, produced the same way with a different
     * cycle of values.
     */
    private static final String[] contactStrings = new String[]{decodeContactString(""), decodeContactString(""), decodeContactString(""), decodeContactString(""), decodeContactString("")};

    // Strings are stored XOR-obfuscated with a repeating five-value key and decoded when the class loads.
    private static String decode(String encoded) {
        // Each char is XORed in place with one of five values chosen by its position modulo 5. For
        // example, position 7 gives 7 % 5 = 2 and so the value 96. The output has the same length
        // as the input and is interned.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int pos = 0;
        while (pos < length) {
            int k;
            switch (pos % 5) {
                case 0:
                    k = 126;
                    break;
                case 1:
                    k = 111;
                    break;
                case 2:
                    k = 96;
                    break;
                case 3:
                    k = 78;
                    break;
                default:
                    k = 80;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ k);
            pos++;
        }
        return new String(chars).intern();
    }

    /**
     * Uses the same position-cycled XOR as decode, with a different set of five values.
     */
    private static String decodeContactString(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int pos = 0;
        while (pos < length) {
            int k;
            switch (pos % 5) {
                case 0:
                    k = 40;
                    break;
                case 1:
                    k = 125;
                    break;
                case 2:
                    k = 122;
                    break;
                case 3:
                    k = 4;
                    break;
                default:
                    k = 49;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ k);
            pos++;
        }
        return new String(chars).intern();
    }
}
