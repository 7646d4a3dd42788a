/*
 * Reads and writes rows of one user table through DbOperator, matching each row either by user id
 * or by the pair of user name and app key. Save paths first check whether a row exists for the
 * name and app key pair, then update it or insert a new one built by buildContentValues. After a
 * successful write, updateConversationNames passes the title, avatar and changed fields on to
 * ConversationManager and AppKeyUtil. Reads turn cursor rows into UserEntry objects through
 * readUserInfo, and every other cursor helper closes the cursor it is given. Many operations are
 * gated by ConfigCheck.check, and all table, column and query text comes from the strings array
 * filled by the static initializer.
 */
package cn.jpush.im.android.userdb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.task.Continuation;
import cn.jpush.im.android.task.Task;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.UserEntry;
import cn.jpush.im.android.e.AppKeyUtil;
import cn.jpush.im.android.e.ConfigCheck;
import cn.jpush.im.android.e.JsonUtil;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.userdb.core.Database;
import cn.jpush.im.android.ImContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UserInfoDao {
	/**
	 * Looks up rows by user id; if several rows match, readLastUserInfo keeps the last one read.
	 * Returns null when ConfigCheck.check refuses or no row matches.
	 */
	protected static UserEntry getUserInfo(long userId) {
		String where = JsonUtil.toWhereClause(new String[] { strings[1] });
		String [] args = { String.valueOf(userId) };
		return ConfigCheck.check(strings[19]) ? readLastUserInfo(DbOperator.query(strings[18], null, where, args, null, null)) : null;
	}

	/**
	 * Returns every selected row as a list, or null when ConfigCheck.check refuses. A null or
	 * empty cursor gives an empty list, not null. strings[31] is the selection and has no bound
	 * arguments.
	 */
	static List<UserInfo> getAllUsers() {
		if (!ConfigCheck.check(strings[32])) {
			return null;
		}
		Cursor cursor = DbOperator.query(strings[18], null, strings[31], null, null, null);
		return readUserList(cursor);
	}

	/**
	 * Converts each remaining row into a UserEntry. The cursor is closed whether or not it had
	 * rows, and a null cursor yields an empty list.
	 */
	private static List<UserInfo> readUserList(Cursor cursor) {
		List<UserInfo> list = new ArrayList<UserInfo>();
		if (cursor != null && cursor.getCount() > 0) {
			try {
				while (cursor.moveToNext()) {
					UserInfo item = UserInfoDao.readUserInfo(cursor);
					list.add(item);
				}
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		return list;
	}

	/**
	 * Replaces each map entry whose id has a row with a freshly read UserEntry, keyed by
	 * getUserID. Ids with no row keep their existing value, and the caller's map is changed in
	 * place.
	 */
	private static void fillUserMap(Cursor cursor, Map<Long, UserEntry> map) {
		if (cursor != null && cursor.getCount() > 0) {
			try {
				while (cursor.moveToNext()) {
					UserEntry item = UserInfoDao.readUserInfo(cursor);
					map.put(item.getUserID(), item);
				}
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		Collection<UserEntry> values = map.values();
	}

	/**
	 * Fills the caller's map in place, using its keys as the ids to load. The keys become an IN
	 * selection, and an empty result skips the database entirely.
	 */
	static void loadUsers(Map<Long, UserEntry> map) {
		if (!ConfigCheck.check(strings[29])) {
			return;
		}
		Set<Long> userKeys = map.keySet();
		String keys = JsonUtil.toInClause(strings[1], userKeys);
		String strSql = null;
		// When toInClause yields an empty string, strSql stays null, so the warning branch below
		// runs instead of a query.
		if (TextUtils.isEmpty(keys)) {
			Logger.debug(strings[23], strings[28]);
		} else {
			// The IN clause is appended to the strings[27] prefix as text rather than bound as an
			// argument, which is why rawQuery gets null args.
			strSql = new StringBuilder(strings[27]).append(keys).toString();
		}
		if (strSql == null) {
			Logger.warn(strings[23], strings[26]);
		} else {
			Cursor cursor = DbOperator.rawQuery(strSql, null);
			UserInfoDao.fillUserMap(cursor, map);
		}
	}

	/**
	 * Asynchronously inserts or updates one user matched by user name and app key. The chain runs
	 * from the existence query, to a Boolean saying whether the row exists, to either a full
	 * update or an insert, each ending in a Task<Boolean>. A null user resolves to false at once
	 * without touching the database.
	 */
	public static Task<Boolean> saveUserInfoAsync(final UserEntry user) {
		if (user == null) {
			Logger.error(strings[23], strings[24]);
			return Task.forResult(Boolean.valueOf(false));
		}
		// applyGender calls equals on the gender string, so the user must already carry a non-null
		// gender string here.
		UserInfoDao.applyGender(user);
		String userName = user.getUserName();
		String appKey = user.getAppKey();
		Task<Boolean> task = null;
		// A refused check counts as "no row", so the chain below still goes on to insertUser
		// rather than stopping.
		if (!ConfigCheck.check(strings[19])) {
			task = Task.forResult(Boolean.valueOf(false));
		} else {
			// existsRecord later reads the int column strings[42], so the query built from
			// strings[21] must return that column.
			StringBuilder sql = new StringBuilder(strings[21]);
			String [] columns = new String[] {strings[3] , strings[2]};
			String where = JsonUtil.toWhereClause(columns);
			String str = sql.append(where).toString();
			String args[] = new String[] { userName, appKey };
			// The existence query runs asynchronously; the continuation turns the cursor into a
			// Boolean, and existsRecord closes the cursor.
			task = DbOperator.rawQueryAsync(str, args).continueWith(
					new Continuation() {
						@Override
						public final Object then(Task task) throws Exception {
							Cursor cursor = (Cursor) task.getResult();
							boolean exists = UserInfoDao.existsRecord(cursor);
							return Boolean.valueOf(exists);
						}
					});
		}
		// continueWithTask lets each branch return its own write task, so ret completes only after
		// that update or insert has finished.
		Task<Boolean> ret = task.continueWithTask(new Continuation() {
			@Override
			public final Object then(Task task) throws Exception {
				if (((Boolean) task.getResult()).booleanValue()) {
					// For an existing row all four flags are true, so blacklist, no-disturb,
					// friend flag, note name and note text are all overwritten and conversations
					// are refreshed.
					return UserInfoDao.updateUser(user, true, true, true, true);
				}
				return UserInfoDao.insertUser(user).continueWith(new Continuation() {
					@Override
					public final Object then(Task task) throws Exception {
						// insertUser yields the new row id; only an id above 0 counts as success,
						// so 0 or -1 becomes false.
						return Boolean.valueOf(((Long) task.getResult()).longValue() > 0);
					}
				});
			}
		});
		return ret;
	}

	/**
	 * Synchronous counterpart of saveUserInfoAsync, run for each user by UpdateUsersTransaction.
	 * On update, the flags choose which optional columns are written and whether conversations are
	 * refreshed. An insert always writes every column and refreshes conversations on success.
	 */
	static boolean saveOrUpdateUser(UserEntry user,
			boolean needUpdateConversation, boolean updateBlacklist,
			boolean updateNodisturb, boolean updateFriend) {
		if (user == null) {
			Logger.error(strings[23], strings[22]);
			return false;
		}
		boolean ret = false;
		UserInfoDao.applyGender(user);
		String userName = user.getUserName();
		String appKey = user.getAppKey();
		boolean exists = false;
		// As in the async path, a refused check counts as "no row" and sends the user to the
		// insert branch.
		if (!ConfigCheck.check(strings[19])) {
			exists = false;
		} else {
			StringBuilder sql = new StringBuilder(strings[21]);
			String [] columns = new String[] {strings[3] , strings[2]};
			String where = JsonUtil.toWhereClause(columns);
			String str = sql.append(where).toString();
			String args[] = new String[] { userName, appKey };
			Cursor cursor = DbOperator.rawQuery(str, args);
			exists = UserInfoDao.existsRecord(cursor);
		}
		if (exists) {
			// The user is already known to be non-null here, so only the ConfigCheck result
			// decides; a refusal returns false without writing.
			if (!ConfigCheck.check(strings[20]) || user == null) {
				ret = false;
			} else {
				ContentValues cv = UserInfoDao.buildContentValues(user,
						updateBlacklist, updateNodisturb, updateFriend);
				String [] columns = new String[] {strings[3] , strings[2]};
				String where = JsonUtil.toWhereClause(columns);
				String whereArgs[] = new String []{ userName, appKey };
				// The row is matched by the same name and app key pair as the existence query.
				// Columns left out of cv by false flags keep their stored values.
				ret = DbOperator.update(strings[18], cv, where, whereArgs);
				if (ret && needUpdateConversation) {
					UserInfoDao.updateConversationNames(user, cv);
				}
			}
		} else {
			// A new row gets every optional column, whatever flags the caller passed.
			ContentValues cv = UserInfoDao.buildContentValues(user, true,
					true, true);
			long id = DbOperator.insert(strings[18], cv);
			if (id > 0) {
				UserInfoDao.updateConversationNames(user, cv);
				ret = true;
			} else {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Inserts every column for the user and refreshes conversations only if the insert returned a
	 * positive row id.
	 */
	protected static Task<Long> insertUser(final UserEntry user) {
		final ContentValues cv = UserInfoDao.buildContentValues(user, true, true,
				true);
		Task<Long> task = DbOperator.insertAsync(strings[18], cv);
		return task.continueWithTask(new Continuation() {
			@Override
			public final Object then(Task task) throws Exception {
				long id = ((Long) task.getResult()).longValue();
				if (id > 0) {
					UserInfoDao.updateConversationNames(user, cv);
				}
				// Returning the finished insert task from continueWithTask makes the outer task
				// resolve to the same Long id.
				return task;
			}
		});
	}

	/**
	 * Asynchronous update matched by user name and app key. It resolves to false without writing
	 * when ConfigCheck refuses or user is null; otherwise it resolves to DbOperator's update
	 * result.
	 */
	protected static Task<Boolean> updateUser(final UserEntry user,
			final boolean needUpdateConversation, boolean updateBlacklist,
			boolean updateNodisturb, boolean updateFriend) {
		if (!ConfigCheck.check(strings[20]) || user == null) {
			return Task.forResult(Boolean.valueOf(false));
		}
		// cv is final because the continuation passes it on, letting updateConversationNames see
		// which fields were written.
		final ContentValues cv = UserInfoDao.buildContentValues(user, updateBlacklist,
				updateNodisturb, updateFriend);
		String args[] = new String[] { user.getUserName(), user.getAppKey() };
		String [] columns = new String[] {strings[3] , strings[2]};
		String where = JsonUtil.toWhereClause(columns);
		Task<Boolean> task = DbOperator.updateAsync(strings[18], cv, where, args);
		return task.continueWith(new Continuation() {
			@Override
			public final Object then(Task task) throws Exception {
				boolean ret = ((Boolean) task.getResult()).booleanValue();
				if (ret && needUpdateConversation) {
					UserInfoDao.updateConversationNames(user, cv);
				}
				return Boolean.valueOf(ret);
			}
		});
	}

	/**
	 * Applies a caller-built ContentValues to the row with this user id. On success the UserEntry
	 * comes from UserInfoCache, not from cv; if the cache gives null, updateConversationNames
	 * returns without doing anything.
	 */
	static Task<Boolean> updateById(final ContentValues cv,
			final long userId) {
		if (!ConfigCheck.check(strings[20])) {
			return Task.forResult(Boolean.valueOf(false));
		}
		String args[] = new String[] { String.valueOf(userId) };

		String where = JsonUtil.toWhereClause(new String[] { strings[1] });
		Task<Boolean> task = DbOperator.updateAsync(strings[18], cv, where, args);
		return task.continueWith(new Continuation() {
			@Override
			public final Object then(Task task) throws Exception {
				boolean ret = ((Boolean) task.getResult()).booleanValue();
				if (ret) {
					UserEntry userInfo = UserInfoCache.getInstance().getUserInfo(
							userId);
					UserInfoDao.updateConversationNames(userInfo, cv);
				}
				return Boolean.valueOf(ret);
			}
		});
	}

	/**
	 * Applies one ContentValues to every row whose id is in userIds, then refreshes conversations
	 * for each id through UserInfoCache. Null or empty ids resolve to false without a query.
	 */
	static Task<Boolean> updateUsers(final Collection<Long> userIds,
			final ContentValues cv) {
		if (!ConfigCheck.check(strings[20]) || userIds == null || userIds.isEmpty()) {
			return Task.forResult(Boolean.valueOf(false));
		}
		// The ids are written into the IN selection itself, which is why the args passed to
		// updateAsync are null.
		String where = JsonUtil.toInClause(strings[1], userIds);
		Task<Boolean> task = DbOperator.updateAsync(strings[18], cv, where, null);
		return task.continueWith(new Continuation() {
			@Override
			public final Object then(Task task) throws Exception {
				boolean ret = ((Boolean) task.getResult()).booleanValue();
				// A single success flag covers the whole batch, so conversations are refreshed for
				// every id, including ids that had no row.
				if (ret) {
					Iterator<Long> iterator = userIds.iterator();
					while (iterator.hasNext()) {
						long userId = iterator.next();
						UserEntry userInfo = UserInfoCache.getInstance().getUserInfo(userId);
						UserInfoDao.updateConversationNames(userInfo, cv);
					}
				}
				return Boolean.valueOf(ret);
			}
		});
	}

	/**
	 * Builds a UserEntry from the cursor's current row without moving or closing the cursor, so
	 * callers must position it and close it. A null cursor gives null.
	 */
	private static UserEntry readUserInfo(Cursor cursor) {
		UserEntry user;
		if (cursor == null) {
			user = null;
		} else {
			user = new UserEntry();
			user.setUserID(cursor.getLong(cursor.getColumnIndex(strings[1])));
			user.setUserName(cursor.getString(cursor
					.getColumnIndex(strings[3])));
			user.setNickname(cursor.getString(cursor
					.getColumnIndex(strings[6])));
			user.setNotename(cursor.getString(cursor
					.getColumnIndex(strings[11])));
			user.setNoteText(cursor.getString(cursor.getColumnIndex(strings[0])));
			user.setSignature(cursor.getString(cursor
					.getColumnIndex(strings[5])));
			user.setBirthdayString(cursor.getString(cursor
					.getColumnIndex(strings[15])));
			user.setRegion(cursor.getString(cursor
					.getColumnIndex(strings[12])));
			user.setAddress(cursor.getString(cursor
					.getColumnIndex(strings[17])));
			user.setStar(cursor.getInt(cursor
					.getColumnIndex(strings[14])));
			user.setBlacklist(cursor.getInt(cursor
					.getColumnIndex(strings[7])));
			user.setNoDisturb(cursor.getInt(cursor
					.getColumnIndex(strings[4])));
			String genStr = cursor.getString(cursor
					.getColumnIndex(strings[10]));
			int isFriend = cursor.getInt(cursor
					.getColumnIndex(strings[16]));
			boolean friendFlag = false;
			// Only a stored 1 means friend; 0 or any other value maps to false, and
			// buildContentValues writes only 1 or 0.
			if (isFriend == 1) {
				friendFlag = true;
			}
			user.setFriend(friendFlag);
			user.setExtrasJson(cursor.getString(cursor
					.getColumnIndex(strings[13])));
			// The gender string has to be set before applyGender, which derives the gender enum
			// from it.
			user.setGenderString(genStr);
			UserInfoDao.applyGender(user);
			user.setAvatar(cursor.getString(cursor
					.getColumnIndex(strings[8])));
			user.setmTime(cursor.getInt(cursor
					.getColumnIndex(strings[9])));
			String appKey = cursor.getString(cursor
					.getColumnIndex(strings[2]));
			// A row with an empty app key gets the current app key in memory. When the user name
			// is known, the stored rows are updated asynchronously and nothing waits for that
			// update's result.
			if (TextUtils.isEmpty(appKey)) {
				appKey = JCoreInterface.getAppKey();
				user.setAppKey(appKey);
				String userName = user.getUserName();
				if (!ConfigCheck.check(strings[35])) {
					Task.forResult( Boolean.valueOf(false));
				} else if (userName != null) {
					ContentValues cv = new ContentValues();
					cv.put(strings[2], JCoreInterface.getAppKey());
					// This repair update matches by user name only, so every row with that name is
					// given the current app key.
					String whereCl = JsonUtil.toWhereClause(new String[] { strings[3] });
					String whereArg[] = { userName };
					DbOperator.updateAsync(strings[18], cv, whereCl, whereArg);
				} else {
					Logger.info(strings[23], strings[36]);
					Task.forResult( Boolean.valueOf(false));
				}
			} else {
				user.setAppKey(appKey);
			}
		}
		return user;
	}

	/**
	 * Reads every row but returns only the last one, or null when the cursor is null or empty. A
	 * non-null cursor is always closed.
	 */
	private static UserEntry readLastUserInfo(Cursor cursor) {
		UserEntry user = null;
		if (cursor != null && cursor.getCount() > 0) {
			try {
				while (cursor.moveToNext()) {
					user = UserInfoDao.readUserInfo(cursor);
				}
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		return user;
	}

	/**
	 * Returns the named column from the first row, or an empty string when there is no row, and
	 * closes the cursor.
	 */
	private static String getStringColumn(Cursor cursor, String columnName) {
		String result = "";
		if (cursor != null && cursor.getCount() > 0) {
			try {
				if (cursor.moveToNext()) {
					result = cursor.getString(cursor.getColumnIndex(columnName));
				}
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Integer version of getStringColumn; it returns 0 when there is no row.
	 */
	private static int getIntColumn(Cursor cursor, String columnName) {
		int result = 0;
		if (cursor != null && cursor.getCount() > 0) {
			try {
				if (cursor.moveToNext()) {
					result = cursor.getInt(cursor.getColumnIndex(columnName));
				}
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Appends strings[25] to the caller's selection and queries with an empty projection array;
	 * only the first row's columnKey value is returned.
	 */
	private static String getStringByWhere(String whereCl, String[] whereArgs,
			String columnKey) {
		String selection = whereCl + strings[25];
		return UserInfoDao.getStringColumn(DbOperator.query(strings[18],
				new String[] {}, selection, whereArgs, null, null),
				columnKey);
	}

	private static int getIntByWhere(String whereCl, String[] whereArgs,
			String columnKey) {
		String selection = whereCl + strings[25];
		return UserInfoDao.getIntColumn(DbOperator.query(strings[18],
				new String[] {}, selection, whereArgs, null, null), columnKey);
	}

	/**
	 * These getters do not call ConfigCheck. They pass the bare column name strings[1] as the
	 * selection, with the id as its only argument; 0 means no row.
	 */
	static int getBlacklist(long userId) {
		return UserInfoDao.getIntByWhere(strings[1],
				new String[] { String.valueOf(userId) }, strings[7]);
	}

	static int getNoDisturb(long userId) {
		return UserInfoDao.getIntByWhere(strings[1],
				new String[] { String.valueOf(userId) }, strings[4]);
	}

	static int getFriendFlag(long userId) {
		return UserInfoDao.getIntByWhere(strings[1],
				new String[] { String.valueOf(userId) }, strings[16]);
	}

	/**
	 * The String getters return an empty string when no row has this id.
	 */
	static String getNoteName(long userId) {
		return UserInfoDao.getStringByWhere(strings[1],
				new String[] { String.valueOf(userId) }, strings[11]);
	}

	static String getNoteText(long userId) {
		return UserInfoDao.getStringByWhere(strings[1],
				new String[] { String.valueOf(userId) }, strings[0]);
	}

	/**
	 * Returns the id column of the first row, or 0 when there is none, so 0 is also the "not
	 * found" result of the two name lookups below.
	 */
	private static long readUserId(Cursor cursor) {
		long userId = 0;
		if (cursor != null && cursor.getCount() > 0) {
			try {
				if (cursor.moveToNext()) {
					userId = cursor.getLong(cursor.getColumnIndex(strings[1]));
				}
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		return userId;
	}

	/**
	 * Returns {user name, app key} from the first row; both stay null when there is no row.
	 */
	private static String[] readUserKeys(Cursor cursor) {
		String[] keys = new String[] { null, null };
		if (cursor != null && cursor.getCount() > 0) {
			try {
				if (cursor.moveToNext()) {
					keys[0] = cursor.getString(cursor
							.getColumnIndex(strings[3]));
					keys[1] = cursor.getString(cursor
							.getColumnIndex(strings[2]));
				}
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		return keys;
	}

	/**
	 * Keeps the strings[42] value of the last row read and returns true only if it is above 0. A
	 * null or empty cursor gives false.
	 */
	private static boolean existsRecord(Cursor cursor) {
		int count = 0;
		if (cursor != null && cursor.getCount() > 0) {
			try {
				while (cursor.moveToNext()) {
					count = cursor.getInt(cursor.getColumnIndex(strings[42]));
				}
			} finally {
				cursor.close();
			}
		} else if (cursor != null) {
			cursor.close();
		}
		return count > 0;
	}

	/**
	 * Pushes a written user's changes to its single conversation. The title is the note name in cv
	 * if non-empty. Otherwise a non-empty nickname in cv is used only when the stored note name is
	 * empty. Otherwise, if cv holds an empty but present note name, the stored nickname is used.
	 * For example, a cv with a nickname and no note name, against a stored note name, leaves the
	 * title unchanged.
	 */
	private static void updateConversationNames(final UserEntry userEntry,
			ContentValues cv) {
		if (userEntry == null) {
			return;
		}
		String userName = userEntry.getUserName();
		String appKey = userEntry.getAppKey();
		long userId = userEntry.getUserID();
		String nickName = cv.getAsString(strings[6]);
		String noteName = cv.getAsString(strings[11]);
		String title = null;
		boolean needUpdate = false;
		if (TextUtils.isEmpty(noteName)) {
			if (!TextUtils.isEmpty(nickName)) {
				// Callers reach this only after their write succeeded, so this read sees the value
				// just stored.
				String noteNameInDB = UserInfoDao.getStringByWhere(strings[1],
						new String[] { String.valueOf(userId) }, strings[11]);
				if (TextUtils.isEmpty(noteNameInDB)) {
					needUpdate = true;
					title = nickName;
					Logger.debug(strings[23], strings[38]);
				}
			} else if (noteName != null) {
				nickName = UserInfoDao.getStringByWhere(strings[1],
						new String[] { String.valueOf(userId) }, strings[6]);
				if (!TextUtils.isEmpty(nickName)) {
					title = nickName;
					needUpdate = true;
					Logger.debug(strings[23], strings[40]);
				}
			}
		} else {
			title = noteName;
			needUpdate = true;
			Logger.debug(strings[23], strings[41]);
		}
		if (needUpdate) {
			Logger.debug(strings[23], new StringBuilder(strings[37]).append(title).toString());
			ConversationManager.getInstance().setConversationTitle(
					ConversationType.single, userName, appKey,
					title);
		}
		// The avatar is pushed only when the entry has an avatar file, and the conversation is
		// given its absolute path.
		if (userEntry.getAvatarFile() != null) {
			Logger.debug(strings[23], new StringBuilder(strings[39]).append(userEntry.getAvatarFile()).toString());
			ConversationManager.getInstance().updateConversationAvatar(
					ConversationType.single, userName, appKey,
					userEntry.getAvatarFile().getAbsolutePath());
		}
		// The full cv goes to ConversationManager whatever the title branch did; a no-disturb
		// column in cv also fires ImContext.onNoDisturbChanged.
		ConversationManager.getInstance().updateUserInfo(userName, appKey, cv);
		if (cv.containsKey(strings[4])) {
			ImContext.onNoDisturbChanged();
		}

		// Records the id for this name and app key pair on every call that gets past the null
		// check.
		AppKeyUtil.updateUserId(userName, appKey, userId);
	}

	/**
	 * Sets the gender enum from the gender string; a string that matches no branch leaves the
	 * current enum as it is.
	 */
	private static void applyGender(UserEntry userInfo) {
		String gender = userInfo.getGenderString();
		if (gender.equals("")) {
			userInfo.setGender(UserInfo.Gender.unknown);
		} else if (gender.equals("")) {
			userInfo.setGender(UserInfo.Gender.male);
		} else if (gender.equals("")) {
			userInfo.setGender(UserInfo.Gender.female);
		}
	}

	/**
	 * Always writes the core profile columns. The three flags add the blacklist column, the
	 * no-disturb column, and the friend group of friend flag, note name and note text. An update
	 * with a flag false therefore leaves those stored columns untouched.
	 */
	private static ContentValues buildContentValues(UserEntry user,
			boolean updateBlacklist, boolean updateNodisturb, boolean updateFriend) {
		ContentValues cv = new ContentValues();
		cv.put(strings[1], user.getUserID());
		cv.put(strings[3], user.getUserName());
		cv.put(strings[6], user.getNickname());
		cv.put(strings[5], user.getSignature());
		cv.put(strings[10], user.getGenderString());
		cv.put(strings[15], user.getBirthdayString());
		cv.put(strings[12], user.getRegion());
		cv.put(strings[8], user.getAvatar());
		cv.put(strings[2], user.getAppKey());
		cv.put(strings[14], Integer.valueOf(user.getStar()));
		cv.put(strings[17], user.getAddress());
		cv.put(strings[9], Integer.valueOf(user.getmTime()));
		cv.put(strings[13], user.getExtrasJson());
		if (updateBlacklist) {
			cv.put(strings[7], Integer.valueOf(user.getBlacklist()));
		}
		if (updateNodisturb) {
			cv.put(strings[4], Integer.valueOf(user.getNoDisturb()));
		}
		if (updateFriend) {
			cv.put(strings[16],
					Integer.valueOf(user.isFriend() ? 1 : 0));
			cv.put(strings[11], user.getNotename());
			cv.put(strings[0], user.getNoteText());
		}
		return cv;
	}

	/**
	 * Returns {user name, app key} for the id: null when ConfigCheck refuses, and {null, null}
	 * when no row matches.
	 */
	static String[] getUserKeys(long userId) {
		if (!ConfigCheck.check(strings[34])) {
			return null;
		}
		String where = JsonUtil.toWhereClause(new String[] { strings[1] });
		Cursor cursor = DbOperator.query(strings[18], new String[] {}, where, new String[]{ String.valueOf(userId) }, null, null);
		return UserInfoDao.readUserKeys(cursor);
	}

	/**
	 * Queries through the caller's SQLiteDatabase instead of DbOperator and projects only the id
	 * column. It matches by name alone, so when several rows share a name the first row returned
	 * wins.
	 */
	static long getUserIdByName(SQLiteDatabase db, String userName) {
		if (!ConfigCheck.check(strings[30])) {
			return 0;
		}
		Cursor cursor = db.query(strings[18],
				new String[] { strings[1] },
				JsonUtil.toWhereClause(new String[] { strings[3] }), new String[] { userName }, null, null, null);
		return UserInfoDao.readUserId(cursor);
	}
	/**
	 * Like getUserIdByName, but goes through DbOperator and matches both name and app key.
	 */
	static long getUserIdByNameAndAppKey(String userName, String appKey) {
		long ret = 0;
		if (!ConfigCheck.check(strings[33])) {
			return ret;
		}
		String   columns[] = new String[] { strings[3] , strings[2]};
		String  args[] = new String[] { userName, appKey };
		String selection = JsonUtil.toWhereClause(columns);
		Cursor cursor = DbOperator.query(strings[18],
				new String[] {}, selection,
				args, null, null);
		return UserInfoDao.readUserId(cursor);
	}

	/** Saves users in one transaction, each as saveOrUpdateUser does. */
	static final class UpdateUsersTransaction implements DbOperator.Transaction<Boolean> {
		private final List<UserEntry> users;
		/**
		 * The two name flags are merged into one needUpdateConversation argument, and
		 * updateBlacklistAndFriend drives both the blacklist and friend flags.
		 */
		private final boolean updateBlacklistAndFriend;
		private final boolean updateNoDisturb;
		private final boolean needUpdateName;
		private final boolean needUpdateNickname;

		UpdateUsersTransaction(List<UserEntry> users, boolean updateBlacklistAndFriend, boolean updateNoDisturb,
				boolean needUpdateName, boolean needUpdateNickname) {
			this.users = users;
			this.updateBlacklistAndFriend = updateBlacklistAndFriend;
			this.updateNoDisturb = updateNoDisturb;
			this.needUpdateName = needUpdateName;
			this.needUpdateNickname = needUpdateNickname;
		}

		@Override
		public Boolean execInTransaction(Database database) {
			// An empty user list leaves saved true.
			boolean saved = true;
			for (UserEntry user : users) {
				// The &= keeps the loop going after a failure, so every user is still tried and
				// the result is false if any single save failed.
				saved &= saveOrUpdateUser(user, needUpdateName || needUpdateNickname, updateBlacklistAndFriend,
						updateNoDisturb, updateBlacklistAndFriend);
			}
			return saved;
		}
	}

	/**
	 * Table, column, selection and log strings used across the class, looked up by index; class
	 * initialization fills the array before any static method can read it.
	 */
	private static final String[] strings;

	static {
		String[] encoded = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		// Entries are decoded by position, so strings[i] always comes from encoded[i].
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			decoded[index] = decode(encoded[index]);
		}
		strings = decoded;
	}

	// XOR-decodes an obfuscated string with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int position = 0;
		while (position < chars.length) {
			int key;
			// The key depends only on position mod 5. For example, character 7 uses 7 % 5 = 2 and
			// so key 57, while character 10 uses key 92 again; applying XOR twice with the same
			// key gives back the original character.
			switch (position % 5) {
			case 0:
				key = 92;
				break;
			case 1:
				key = 108;
				break;
			case 2:
				key = 57;
				break;
			case 3:
				key = 62;
				break;
			default:
				key = 124;
				break;
			}
			chars[position] = (char) (chars[position] ^ key);
			position++;
		}
		// Interning makes equal decoded strings share a single instance.
		return new String(chars).intern();
	}
}
