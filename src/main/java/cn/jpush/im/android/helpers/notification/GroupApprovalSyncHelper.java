/*
 * Delivers group approval notifications of types 56, 57 and 58 as events on the default EventBus.
 * onMessages only gathers sender and target ids into userIds, and processMessages fetches those
 * users in one batch, then walks the messages in order once it answers. Types 56 and 57 fetch the
 * sender again to fill name, app key and source id before posting, while 58 is posted at once.
 * Each message that reaches the switch is marked handled, and the callback then gets code 0.
 */
package cn.jpush.im.android.helpers.notification;

import android.text.TextUtils;

import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.event.GroupApprovalEvent;
import cn.jpush.im.android.api.event.GroupApprovalRefuseEvent;
import cn.jpush.im.android.api.event.GroupApprovedNotificationEvent;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.protocol.messages.events.NotifyMessage;
import cn.jpush.im.android.e.AppKeyUtil;
import cn.jpush.im.android.e.ConfigCheck;
import cn.jpush.im.android.e.ExtrasSerializer;
import cn.jpush.im.android.e.Logger;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.userdb.MessageCache;
import cn.jpush.im.api.BasicCallback;

import com.google.gson.jpush.JsonObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GroupApprovalSyncHelper extends BaseSyncHelper {
	private static final String[] strings;
	private static final String tag = GroupApprovalSyncHelper.class.getSimpleName();
	private static final String resultMessage;

	/**
	 * Two separate key cycles, each chosen by position % 5, XOR the table entries into strings and
	 * the single result text into resultMessage.
	 */
	static 
	{
		/// 解码字符串表
		String[] encoded = new String[]{"", "", "", "", "", ""};
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int position = 0; position < chars.length; position++) {
				int key;
				switch (position % 5) {
					case 0:
						key = 113;
						break;
					case 1:
						key = 95;
						break;
					case 2:
						key = 88;
						break;
					case 3:
						key = 120;
						break;
					default:
						key = 38;
						break;
				}
				chars[position] = (char) (chars[position] ^ key);
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;

		char[] messageChars = "".toCharArray();
		for (int position = 0; position < messageChars.length; position++) {
			int key;
			switch (position % 5) {
				case 0:
					key = 14;
					break;
				case 1:
					key = 6;
					break;
				case 2:
					key = 116;
					break;
				case 3:
					key = 50;
					break;
				default:
					key = 7;
					break;
			}
			messageChars[position] = (char) (messageChars[position] ^ key);
		}
		resultMessage = new String(messageChars).intern();
	}

	/**
	 * LinkedHashSet drops ids repeated across messages and keeps first-seen order.
	 */
	private final Set<Long> userIds = new LinkedHashSet<Long>();

	static boolean isApprovalEventType(int type) {
		return (56 == type || 57 == type || 58 == type);
	}

	@Override
	protected final void onMessages(String logTag, List<NotifyMessage> messages, int syncType)
	{
		for (NotifyMessage message : messages)
		{
			userIds.add(message.getFromUid());
			userIds.addAll(message.getToUidList());
		}
	}

	@Override
	protected final void processMessages(final List<NotifyMessage> messages, final BasicCallback callback)
	{
		// The batch answer's code and list are not read; the fetch only delays the loop until it
		// answers.
		AppKeyUtil.fetchUserInfos(userIds, new GetUserInfoListCallback(false)
		{
			@Override
			public final void gotResult(int responseCode, String responseMessage, List<UserInfo> userInfos)
			{
				for (NotifyMessage message : messages)
				{
					// A message skipped here, or by the handled check below, is not marked handled
					// in this pass.
					if (!ConfigCheck.check(strings[5]))
					{
						Logger.error(tag, strings[2]);
						continue;
					}
					Logger.verbose(tag, strings[3] + message.getEventId());
					if (MessageCache.getInstance().isHandled(0, message.getEventId()))
					{
						Logger.debug(tag, strings[1] + message.getEventId());
						continue;
					}
					switch (message.getType())
					{
						case 56:
							GroupApprovalEvent.Builder builder = new GroupApprovalEvent.Builder();
							// A request with a null or empty target list posts nothing but is
							// still marked handled below.
							if(null!=message.getToUidList()&&!message.getToUidList().isEmpty()) {
								builder.setcTime(message.getCTime())
										.setDesc(message.getDescBytes().toStringUtf8())
										.setEventId(message.getEventId())
										.setEventType(message.getType())
										.setExtra(message.getExtra())
										.setGid(message.getGid())
										.setFromUid(message.getFromUid())
										.setToUidList(message.getToUidList())
										.setFromGid(message.getFromGid())
										.setReturnCode(message.getReturnCode());
								// The event is posted only if this lookup succeeds with exactly
								// one user; otherwise it is logged and dropped.
								AppKeyUtil.fetchUserInfo(message.getFromUid(), new GetUserInfoListCallback(false) {
									@Override
									public void gotResult(int responseCode, String responseMessage, List<UserInfo> userInfos) {
										if (responseCode == 0 && 1 == userInfos.size()) {
											builder.setFromID(userInfos.get(0).getSourceID()).setFromAppKey(userInfos.get(0).getAppKey());
											builder.setFromName(userInfos.get(0).getNickname());
											EventBus.getDefault().post(builder.build());
										} else {
											Logger.warn(tag, userInfos + "responseCode:" + responseCode + "msg:" + responseMessage);
										}
									}
								});
							}

							break;
						case 57:
							GroupApprovalRefuseEvent.Builder refuseBuilder = new GroupApprovalRefuseEvent.Builder();
							// Unlike type 56, a refusal is built even when the target list is
							// empty.
							refuseBuilder.setcTime(message.getCTime())
									.setDesc(message.getDescBytes().toStringUtf8())
									.setEventId(message.getEventId())
									.setEventType(message.getType())
									.setExtra(message.getExtra())
									.setGid(message.getGid())
									.setFromUid(message.getFromUid())
									.setToUidList(message.getToUidList())
									.setFromGid(message.getFromGid())
									.setReturnCode(message.getReturnCode());
							//  查本地有没有这个FromUid对应的用户信息，及UserName，并且设置到event中
							AppKeyUtil.fetchUserInfo(message.getFromUid(), new GetUserInfoListCallback(false) {
								@Override
								public void gotResult(int responseCode, String responseMessage, List<UserInfo> userInfos) {
									if (responseCode == 0 && 1 == userInfos.size()) {
										refuseBuilder.setFromID(userInfos.get(0).getSourceID()).setFromAppKey(userInfos.get(0).getAppKey());
										refuseBuilder.setFromName(userInfos.get(0).getNickname());
										EventBus.getDefault().post(refuseBuilder.build());
									} else {
										Logger.warn(tag, userInfos + "responseCode:" + responseCode + "msg:" + responseMessage);
									}
								}
							});

							break;
						case 58:
							String desc = message.getDescBytes().toStringUtf8();
							// Stays 0 when the description is empty or lacks the key; only that
							// one field is read from the JSON.
							long approvalEventId = 0;
							if (!TextUtils.isEmpty(desc)){
								JsonObject descJson= ExtrasSerializer.fromJson(desc, JsonObject.class);
								if (descJson.has(strings[4])){
									approvalEventId = descJson.getAsJsonPrimitive(strings[4]).getAsLong();
								}
							}
							// The group comes from getFromGid, while types 56 and 57 also pass
							// getGid.
							long gid=  message.getFromGid();
							long operatorUid = message.getFromUid();
							List<Long> approvedUids = message.getToUidList();
							EventBus.getDefault().post(new GroupApprovedNotificationEvent(false,approvalEventId,gid, operatorUid, approvedUids));
							break;
						default:
							Logger.error(tag, strings[0] + message.getType());
							break;
					}
					// Marking follows the switch, so types 56 and 57 can be marked before their
					// lookups post anything, and an unknown type is marked too.
					MessageCache.getInstance().markHandled(0, message.getEventId(), message.getCTime());
				}
				// Success is reported after the loop whatever the batch fetch returned.
				ConfigCheck.notifyCallback(callback, 0, resultMessage);
			}
		});
	}

}
