/*
 * Turns contact and no-disturb notifications into local cache updates, in one of two modes set by
 * the inherited isFullSync flag. In full sync, onMessages only reads an action type from the log
 * tag, and processMessages starts one list-refresh task for it. Otherwise onMessages replays the
 * messages oldest first, sorting their target ids into four sets through updateRelation and
 * merging memo data into contactInfoMap. processMessages then requests those users and groups and
 * writes cache changes chosen by actionType, so onMessages must run first.
 */
package cn.jpush.im.android.helpers.notification;

import android.content.ContentValues;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.UserSession;
import cn.jpush.im.android.protocol.messages.events.NotifyMessage;
import cn.jpush.im.android.e.AppKeyUtil;
import cn.jpush.im.android.e.ConfigCheck;
import cn.jpush.im.android.e.ExtrasSerializer;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.userdb.GroupPermissionChecker;
import cn.jpush.im.android.userdb.MessageCache;
import cn.jpush.im.android.userdb.UserInfoCache;
import cn.jpush.im.android.tasks.GetBlackListTask;
import cn.jpush.im.android.tasks.GetBlockedGroupsTask;
import cn.jpush.im.android.tasks.GetFriendListTask;
import cn.jpush.im.android.tasks.GetGroupInfoListTask;
import cn.jpush.im.android.tasks.GetGroupInfoListTaskMng;
import cn.jpush.im.android.tasks.GetNoDisturbListTask;
import cn.jpush.im.android.tasks.JsonModels;
import cn.jpush.im.api.BasicCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ContactSyncHelper extends BaseSyncHelper
{
	private static final String[] strings;
	private static final String tag = ContactSyncHelper.class.getSimpleName();

	/**
	 * Each entry is XORed character by character with a five-value key cycle chosen by position %
	 * 5, and the interned results fill strings, which the log lines and column keys below index.
	 */
	static
	{
		/// 解码字符串表
		String[] encoded = new String[]{"", "", "", "", "", "", "", "", "", "",
						"", "", "", "", "", "", "", "", "", ""};
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++)
		{
			char[] chars = encoded[index].toCharArray();
			for (int position = 0; position < chars.length; position++)
			{
				int key;
				switch (position % 5)
				{
					case 0:
						key = 102;
						break;
					case 1:
						key = 20;
						break;
					case 2:
						key = 103;
						break;
					case 3:
						key = 36;
						break;
					default:
						key = 59;
						break;
				}
				chars[position] = (char) (chars[position] ^ key);
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}

	/**
	 * updateRelation keeps friend and blacklist ids apart; LinkedHashSet drops duplicate ids and
	 * keeps insertion order for the request lists.
	 */
	private final Set<Long> friendUids = new LinkedHashSet<Long>();
	private final Set<Long> blacklistUids = new LinkedHashSet<Long>();
	/**
	 * Filled from extra 7 descriptions and emptied for extra 6 ids, then written to the user cache
	 * when actionType is 100.
	 */
	private final Map<Long, JsonModels.ContactInfoEntity> contactInfoMap = new HashMap<Long, JsonModels.ContactInfoEntity>();
	private final Set<Long> noDisturbOffUids = new LinkedHashSet<Long>();
	private final Set<Long> noDisturbOnUids = new LinkedHashSet<Long>();
	/**
	 * Comes from the log tag in full sync, or from the last replayed message's type otherwise; it
	 * picks the task or the cache writes in processMessages.
	 */
	private int actionType;

	static boolean isContactActionType(int type) {
		return 100 <= type && type <= 103;
	}

	@Override
	protected final void onMessages(String logTag, List<NotifyMessage> messages, int syncType)
	{
		if (isFullSync)
		{
			Logger.info(tag, strings[2]);
			if (null != logTag)
			{
				try
				{
					// The second piece of the split tag is parsed as the action type; a
					// non-numeric piece is logged and leaves actionType at its earlier value.
					String[] splitedLog = logTag.split("");
					actionType = Integer.parseInt(splitedLog[1]);
				}
				catch (NumberFormatException e)
				{
					Logger.error(tag, strings[7]);
				}
			}
			return;
		}
		// TreeMap keyed on creation time replays events oldest first; two messages with the same
		// cTime share a key, so only the later one in the list survives.
		Map<Long, NotifyMessage> sortedMap = new TreeMap<Long, NotifyMessage>();
		for (NotifyMessage message : messages)
			sortedMap.put(message.getCTime(), message);
		for (NotifyMessage message : sortedMap.values())
		{
			if (JCoreInterface.getUid() == message.getFromUid())
			{
				/// 自己发的，忽略
				Logger.warn(tag, strings[4]);
				continue;
			}
			Logger.info(tag, strings[6] + message.getEventId() + strings[14] + message.getCTime() + strings[12] + message.getType() + strings[10] + message.getExtra() + strings[15] + message.getDescBytes().toStringUtf8() + strings[3] + message.getToUidList());
			List<Long> uids = message.getToUidList();
			actionType = message.getType();
			switch (message.getExtra())
			{
				case 1:
					// isNotBlockAction sends type 103 to the group pair: extra 1 with type 101
					// moves ids into blacklistUids, with type 103 into noDisturbOnUids.
					updateRelation(isNotBlockAction(actionType), true, uids);
					break;
				case 2:
					updateRelation(isNotBlockAction(actionType), false, uids);
					break;
				case 5:
				case 31:
					updateRelation(true, true, uids);
					break;
				case 6:
					updateRelation(true, false, uids);
					for (Long uid : uids)
						contactInfoMap.remove(uid);
					break;
				case 7:
					updateRelation(true, true, uids);
					// Only the first target id is used; when an entry already exists, only the
					// parsed entity's non-null memo fields replace the stored ones.
					long uid = uids.get(0);
					String contactInfoJson = message.getDescBytes().toStringUtf8();
					JsonModels.ContactInfoEntity contactInfoEntity = ExtrasSerializer.fromJson(contactInfoJson, JsonModels.ContactInfoEntity.class);
					JsonModels.ContactInfoEntity localContactInfoEntity = contactInfoMap.get(uid);
					if (localContactInfoEntity != null) {
						if (contactInfoEntity.memo_name != null) {
							localContactInfoEntity.memo_name = contactInfoEntity.memo_name;
						}
						if (contactInfoEntity.memo_others != null) {
							localContactInfoEntity.memo_others = contactInfoEntity.memo_others;
						}
					} else {
						contactInfoMap.put(uid, contactInfoEntity);
					}
					break;
				case 32:
					updateRelation(true, false, uids);
					break;
				case 33:
					updateRelation(false, true, uids);
					break;
				case 34:
					updateRelation(false, false, uids);
					break;
				case 35:
					// Only the global flag changes, so a batch made only of extra 35 or 36 reaches
					// the early empty return in processMessages.
					UserSession.setNoDisturbAll(1);
					break;
				case 36:
					UserSession.setNoDisturbAll(0);
					break;
			}
		}
		Logger.info(tag, strings[0] + syncType + strings[8] + actionType + strings[1] + blacklistUids + strings[13] + friendUids + strings[11] + noDisturbOnUids + strings[5] + noDisturbOffUids + strings[9]);
	}

	@Override
	protected final void processMessages(final List<NotifyMessage> messages, final BasicCallback callback)
	{
		// The callback reports success at once without waiting for the task, and a type outside
		// 100 to 103 starts nothing.
		if (isFullSync)
		{
			Logger.info(tag, strings[18] + actionType);
			switch (actionType)
			{
				case 100:
					new GetFriendListTask(null, false).execute();
					break;
				case 101:
					new GetBlackListTask(null, false).execute();
					break;
				case 102:
					new GetNoDisturbListTask(false).execute();
					break;
				case 103:
					new GetBlockedGroupsTask(null, false).execute();
					break;
			}
			ConfigCheck.notifyCallback(callback, 0, strings[19]);
		}
		else
		{
			// Users are blacklist ids then friend ids; groups are no-disturb-on ids then off ids,
			// each in insertion order.
			List<Long> userIds = new ArrayList<Long>(blacklistUids);
			userIds.addAll(friendUids);
			List<Long> groupIds = new ArrayList<Long>(noDisturbOnUids);
			groupIds.addAll(noDisturbOffUids);
			if (userIds.isEmpty() && groupIds.isEmpty())
			{
				ConfigCheck.notifyCallback(callback, 0, strings[19]);
				return;
			}
			/// 用户与群组都要请求时，最后一个回应（或第一个失败）才更新缓存并回调一次
			final int[] pending = {userIds.isEmpty() || groupIds.isEmpty() ? 1 : 2};
			if (!userIds.isEmpty())
			{
				AppKeyUtil.fetchUsers(userIds, new AppKeyUtil.ResultCallback()
				{
					@Override
					public final void gotResult(int responseCode, String responseMessage, List<String> userNames)
					{
						// Each answer passes through isLastAnswer first, and only the one it
						// selects writes caches and reaches the callback, so the caller hears
						// once.
						if (!isLastAnswer(pending, responseCode))
						{
							return;
						}
						if (responseCode == 0)
						{
							// Writes happen only on success: 100 stores memos and clears friend
							// notes, 101 and 102 set user flags true for blacklist and false for
							// friend ids, and 102 and 103 write a group column, 1 for on ids and 0
							// for off ids.
							ContentValues values = new ContentValues();
							switch(actionType) {
								case 100:
									UserInfoCache.getInstance().updateContactInfos(contactInfoMap);
									UserInfoCache.getInstance().clearNotes(friendUids);
									break;
								case 101:
									UserInfoCache.getInstance().updateFlagForUsers(blacklistUids, true);
									UserInfoCache.getInstance().updateFlagForUsers(friendUids, false);
									break;
								case 102:
									UserInfoCache.getInstance().updateBlockFlags(blacklistUids, true);
									UserInfoCache.getInstance().updateBlockFlags(friendUids, false);

									// The same ContentValues is reused; put replaces the key's
									// value, so the second updateFlags call writes 0.
									values.put(strings[17], 1);
									GroupPermissionChecker.updateFlags(noDisturbOnUids, values);
									values.put(strings[17], 0);
									GroupPermissionChecker.updateFlags(noDisturbOffUids, values);
									break;
								case 103:
									values.put(strings[16], 1);
									GroupPermissionChecker.updateFlags(noDisturbOnUids, values);
									values.put(strings[16], 0);
									GroupPermissionChecker.updateFlags(noDisturbOffUids, values);
									break;
							}
						}
						// A failure code is passed on unchanged and leaves every cache as it was.
						ConfigCheck.notifyCallback(callback, responseCode, responseMessage);
					}
				});
			}
			if (!groupIds.isEmpty()) {
				// LinkedHashMap keeps groupIds order; each entity starts with a null second
				// argument and is handed to the task.
				Map<Long, GetGroupInfoListTaskMng.GroupEntity> groupEntityHashMap = new LinkedHashMap<Long, GetGroupInfoListTaskMng.GroupEntity>();
				for (Long groupId : groupIds) {
					GetGroupInfoListTaskMng.GroupEntity groupEntity = new GetGroupInfoListTaskMng.GroupEntity(groupId, null);
					groupEntityHashMap.put(groupId, groupEntity);
				}
				new GetGroupInfoListTask(UserSession.getMyUserName(), groupEntityHashMap, new GetGroupInfoListTask.GetGroupInfoInBatchCallback() {
					@Override
					public final void gotResult(int responseCode, String responseMessage, Map<Long, GetGroupInfoListTaskMng.GroupEntity> groupEntityHashMap) {
						// Same gate and shared pending as the user answer; whichever answer it
						// selects runs its own copy of the writes, so both copies must change
						// together.
						if (!isLastAnswer(pending, responseCode))
						{
							return;
						}
						if (responseCode == 0)
						{
							ContentValues values = new ContentValues();
							switch(actionType) {
								case 100:
									UserInfoCache.getInstance().updateContactInfos(contactInfoMap);
									UserInfoCache.getInstance().clearNotes(friendUids);
									break;
								case 101:
									UserInfoCache.getInstance().updateFlagForUsers(blacklistUids, true);
									UserInfoCache.getInstance().updateFlagForUsers(friendUids, false);
									break;
								case 102:
									UserInfoCache.getInstance().updateBlockFlags(blacklistUids, true);
									UserInfoCache.getInstance().updateBlockFlags(friendUids, false);

									values.put(strings[17], 1);
									GroupPermissionChecker.updateFlags(noDisturbOnUids, values);
									values.put(strings[17], 0);
									GroupPermissionChecker.updateFlags(noDisturbOffUids, values);
									break;
								case 103:
									values.put(strings[16], 1);
									GroupPermissionChecker.updateFlags(noDisturbOnUids, values);
									values.put(strings[16], 0);
									GroupPermissionChecker.updateFlags(noDisturbOffUids, values);
									break;
							}
						}

						ConfigCheck.notifyCallback(callback, responseCode, responseMessage);
					}
				}, false).execute();
			}
		}
		// Runs on both branches right after the requests are started, outside the callbacks above.
		MessageCache.getInstance().markAllHandled(0, messages);
	}

	/**
	 * isAdd picks the pair, users when true and groups when false; isNoDisturb picks the side,
	 * blacklist or on when true, friend or off when false. Ids join one side and leave the other,
	 * so the later message wins: extra 1 then 32 for id 9 leaves 9 only in friendUids.
	 */
	private void updateRelation(boolean isAdd, boolean isNoDisturb, List<Long> info)
	{
		if (isAdd && isNoDisturb)
		{
			/// 好友无，黑名单有
			friendUids.removeAll(info);
			blacklistUids.addAll(info);
		}
		else if (isAdd && !isNoDisturb)
		{
			/// 好友有，黑名单无
			friendUids.addAll(info);
			blacklistUids.removeAll(info);
		}
		else if (!isAdd && isNoDisturb)
		{
			/// 群组：关闭集合无，开启集合有
			noDisturbOffUids.removeAll(info);
			noDisturbOnUids.addAll(info);
		}
		else
		{
			/// 群组：关闭集合有，开启集合无
			noDisturbOffUids.addAll(info);
			noDisturbOnUids.removeAll(info);
		}
	}

	/** Counts one answer off pending: true for the one that updates and answers, the last or the first failure. */
	private static boolean isLastAnswer(int[] pending, int responseCode)
	{
		// With pending 2, a first success drops it to 1 and returns false, and the second success
		// returns true. A first failure returns true and zeroes pending, so the later answer sees
		// 0 and returns false.
		if (pending[0] == 0 || (--pending[0] > 0 && responseCode == 0))
		{
			return false;
		}
		pending[0] = 0;
		return true;
	}

	private static boolean isNotBlockAction(int type)
	{
		// Only type 103 gives false.
		return 103 != type;
	}

}
