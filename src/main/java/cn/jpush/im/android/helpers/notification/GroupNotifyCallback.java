/*
 * Processes a group notification once the user names it refers to have been resolved. It logs the
 * call and stops on a non-zero response code or a null name list. Otherwise it switches on the
 * event type. Member silence, keeper, removal, exit and addition events are passed to
 * NotifyHandler together with the notification fields and the names. Owner changes, group info
 * updates, nickname changes and dissolution are handled here: the local GroupMemberStore is
 * updated, and then either a GroupEvent message is stored in the group conversation and posted
 * through CommonManager, or an event is posted on EventBus. Event types without a case are
 * ignored.
 */
package cn.jpush.im.android.helpers.notification;

import android.content.ContentValues;

import cn.jpush.im.android.UserSession;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.event.GroupApprovedNotificationEvent;
import cn.jpush.im.android.api.event.GroupMemNicknameChangedEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.common.CommonManager;
import cn.jpush.im.android.conversation.ConversationImpl;
import cn.jpush.im.android.conversation.GroupEvent;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.protocol.im.messages.NotifyMessage;
import cn.jpush.im.android.tasks.GetGroupInfoTask;
import cn.jpush.im.android.tasks.JsonModels;
import cn.jpush.im.android.userdb.ConversationManager;
import cn.jpush.im.android.userdb.GroupMemberStore;
import cn.jpush.im.android.userdb.GroupPermissionChecker;
import cn.jpush.im.android.e.AppKeyUtil;
import cn.jpush.im.android.e.JsonUtil;
import cn.jpush.im.android.e.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class GroupNotifyCallback extends AppKeyUtil.ResultCallback {
	final NotifyMessage notification;
	final NotifyHandler handler;
	private static final String[] strings;
	@Override
	public final void gotResult(final int responseCode, final String responseMsg, final List<String> userNames) {
		Logger.info(GroupNotifyCallback.strings[10], GroupNotifyCallback.strings[4] + this.notification.getToUidList() + GroupNotifyCallback.strings[7] + userNames + GroupNotifyCallback.strings[9] + this.notification.getEventType());
		// Every later branch relies on userNames being non-null, so this guard must stay ahead of
		// the switch.
		if (responseCode != 0 || userNames == null) {
			Logger.error(GroupNotifyCallback.strings[10], GroupNotifyCallback.strings[11]);
			return;
		}
		switch (this.notification.getEventType()) {
			case 65: {
				// Event 65 also passes the notification's extra value to the handler.
				this.handler.setMemberSilence(this.notification.getFromUid(),
						this.notification.getGid(), this.notification.getEventId(),
						this.notification.getToUidList(), userNames,
						this.notification.getCtime(), this.notification.getExtra());
				break;
			}
			case 80: {
				this.handler.updateGroupKeeper(this.notification.getFromUid(),
						this.notification.getGid(), this.notification.getEventId(),
						this.notification.getToUidList(), userNames,
						this.notification.getCtime(), this.notification.getExtra());
				break;
			}
			case 82: {
				final long fromId = this.notification.getFromUid();
				final long groupId = this.notification.getGid();
				final long eventId = this.notification.getEventId();
				final List<Long> toUids = this.notification.getToUidList();
				final long cTime = this.notification.getCtime();
				// The first target uid becomes the new owner. With an empty list the store is left
				// unchanged, but the message is still produced.
				if (!toUids.isEmpty()) {
					final long newOwnerUid = toUids.get(0);
					GroupMemberStore.getInstance().updateGroupOwner(groupId, newOwnerUid);
				}
				// True when the current user is one of the targets.
				final boolean self = toUids.contains(UserSession.getMyUid());
				ConversationImpl groupConversation = ConversationManager.getInstance().getGroupConversation(groupId);
				// The group's permission value, read under key strings[1], gates the conversation
				// work. Permission 0, or the user being a target, allows the conversation to be
				// created and the message to be stored. For example, permission 1 with self false
				// logs a warning and stores nothing.
				final int permission = GroupPermissionChecker.getIntValue(groupId, GroupNotifyCallback.strings[1]);
				if (groupConversation == null && (permission == 0 || self)) {
					groupConversation = ConversationManager.getInstance().createGroupConversation(groupId);
				}
				if (groupConversation != null && (permission == 0 || self)) {
					final GroupEvent ownerEvent = GroupEvent.create(groupId, fromId,
							EventNotificationContent.EventNotificationType.group_owner_changed,
							toUids, userNames, null);
					// When GroupEvent.create returns null, nothing is posted, and the break below
					// also skips the warning.
					if (ownerEvent != null) {
						Message message = groupConversation.receiveMessage(ownerEvent, "", GroupNotifyCallback.strings[2], "", cTime, eventId, "");
						CommonManager.getInstance();
						CommonManager.postMessageEvent(0, GroupNotifyCallback.strings[12], message);
					}
					break;
				}
				Logger.warn(GroupNotifyCallback.strings[10], GroupNotifyCallback.strings[0]);
				break;
			}
			case 12: {
				final NotifyMessage notifyMessage = this.notification;
				final long groupId = notifyMessage.getGid();
				final boolean self = notifyMessage.getToUidList().contains(UserSession.getMyUid());
				ConversationImpl groupConversation = ConversationManager.getInstance().getGroupConversation(groupId);
				final int permission = GroupPermissionChecker.getIntValue(groupId, GroupNotifyCallback.strings[1]);
				String value = "";
				EventNotificationContent.EventNotificationType eventNotificationType;
				// A description that fails to parse, an unknown update type, or any type other
				// than the two handled below refreshes the group through GetGroupInfoTask and
				// reports group_info_updated.
				JsonModels.UpdateEntity update = JsonUtil.parseUpdateEntity(notifyMessage.getDescription().toStringUtf8());
				if (update == null) {
					new GetGroupInfoTask(groupId, null, false, false).execute();
					eventNotificationType = EventNotificationContent.EventNotificationType.group_info_updated;
				} else {
					value = update.result;
					JsonModels.UpdateEntity.Type updateType = JsonModels.UpdateEntity.Type.getTypeFromValue(update.type);
					if (updateType == null) {
						new GetGroupInfoTask(groupId, null, false, false).execute();
						eventNotificationType = EventNotificationContent.EventNotificationType.group_info_updated;
					} else {
						switch (updateType) {
							case group_type_changed:
								eventNotificationType = EventNotificationContent.EventNotificationType.group_type_changed;
								// The new type is stored only if the value parses as an int. On
								// NumberFormatException the error is only logged, and the event is
								// still emitted carrying the raw value.
								try {
									ContentValues contentValues = new ContentValues();
									int groupType = Integer.parseInt(value);
									contentValues.put(GroupNotifyCallback.strings[3], groupType);
									GroupMemberStore.getInstance().updateGroup(groupId, contentValues);
								} catch (NumberFormatException e) {
									Logger.info(GroupNotifyCallback.strings[10], GroupNotifyCallback.strings[5]);
								}
								break;
							case group_max_member_count_changed:
								eventNotificationType = EventNotificationContent.EventNotificationType.group_max_member_count_changed;
								try {
									ContentValues contentValues = new ContentValues();
									// The same rule applies here: a value that is not an int skips
									// the store update but not the event.
									int memberCount = Integer.parseInt(value);
									contentValues.put(GroupNotifyCallback.strings[8], memberCount);
									GroupMemberStore.getInstance().updateGroup(groupId, contentValues);
								} catch (NumberFormatException e) {
									Logger.info(GroupNotifyCallback.strings[10], GroupNotifyCallback.strings[5]);
								}
								break;
							default:
								new GetGroupInfoTask(groupId, null, false, false).execute();
								eventNotificationType = EventNotificationContent.EventNotificationType.group_info_updated;
								break;
						}
					}
				}
				// A max-member-count change never creates a conversation; only an existing one
				// receives the message.
				if (groupConversation == null && (permission == 0 || self) && eventNotificationType != EventNotificationContent.EventNotificationType.group_max_member_count_changed) {
					groupConversation = ConversationManager.getInstance().createGroupConversation(groupId);
				}
				if (groupConversation != null && (permission == 0 || self)) {
					// The event carries the self flag and the raw update value, which is empty
					// when parsing failed.
					GroupEvent groupEvent = new GroupEvent(groupId, notifyMessage.getFromUid(),
							eventNotificationType, self, value);
					Message message = groupConversation.receiveMessage(groupEvent, "", GroupNotifyCallback.strings[2], "", notifyMessage.getCtime(), notifyMessage.getEventId(), "");
					CommonManager.getInstance();
					CommonManager.postMessageEvent(0, GroupNotifyCallback.strings[12], message);
				}
				break;
			}
			case 11: {
				// Event 11 passes the description text along with the removed members and their
				// names.
				this.handler.notifyMembersRemoved(this.notification.getFromUid(),
						this.notification.getGid(), this.notification.getEventId(),
						this.notification.getToUidList(), userNames,
						this.notification.getCtime(), this.notification.getDescription()
								.toStringUtf8());
				break;
			}
			case 85: {
				final NotifyMessage notifyMessage = this.notification;
				final List<Long> toUids = notifyMessage.getToUidList();
				// The store is updated only for the first target and only when a nickname was
				// parsed. The event is still posted with all targets and a nickname that may be
				// null.
				final String nickname = JsonUtil.parseNickname(notifyMessage.getDescription().toStringUtf8());
				if (!toUids.isEmpty() && nickname != null) {
					GroupMemberStore.getInstance().updateMemberNickname(notifyMessage.getGid(), toUids.get(0), nickname);
				}
				final List<GroupMemNicknameChangedEvent.ChangeEntity> list = new ArrayList<GroupMemNicknameChangedEvent.ChangeEntity>();
				list.add(new GroupMemNicknameChangedEvent.ChangeEntity(notifyMessage.getFromUid(), notifyMessage.getToUidList(), nickname, notifyMessage.getCtime()));
				EventBus.getDefault().post(new GroupMemNicknameChangedEvent(notifyMessage.getGid(), list));
				break;
			}
			case 9: {
				// A sender id of 0 means the group itself was dissolved
				if (this.notification.getFromUid() == 0L) {
					final long fromId = this.notification.getFromUid();
					final long groupId = this.notification.getGid();
					final long eventId = this.notification.getEventId();
					final long cTime = this.notification.getCtime();
					ConversationImpl groupConversation = ConversationManager.getInstance().getGroupConversation(groupId);
					GroupMemberStore.getInstance().updateGroup(groupId, (Map) null);
					// Dissolution creates the conversation without checking permission or whether
					// the user is a target.
					if (groupConversation == null) {
						groupConversation = ConversationManager.getInstance().createGroupConversation(groupId);
					}
					if (groupConversation != null) {
						final GroupEvent groupEvent = new GroupEvent(groupId,
								fromId,
								EventNotificationContent.EventNotificationType.group_dissolved,
								null, null, true, null);
						final Message message = groupConversation.receiveMessage(groupEvent, "", GroupNotifyCallback.strings[2], "", cTime, eventId, "");
						CommonManager.getInstance();
						CommonManager.postMessageEvent(0, GroupNotifyCallback.strings[12], message);
					} else {
						Logger.warn(GroupNotifyCallback.strings[10], GroupNotifyCallback.strings[6]);
					}
				} else {
					// A non-zero sender means a member exit, which is delegated together with the
					// description text.
					this.handler.handleMemberExit(
							this.notification.getFromUid(),
							this.notification.getGid(),
							this.notification.getEventId(),
							this.notification.getToUidList(), userNames,
							this.notification.getCtime(), this.notification.getDescription()
									.toStringUtf8());
				}
				break;
			}
			case 10: {
				// The approval event is sent first. Members are then added using the extra
				// description rather than the main description.
				GroupApprovedNotificationEvent.processAndSendGroupApprovedEvent(this.notification);
				this.handler.addGroupMembers(this.notification.getFromUid(), this.notification.getGid(),
						this.notification.getEventId(), this.notification.getToUidList(),
						userNames, this.notification.getCtime(), this.notification
								.getExtraDescription().toStringUtf8());
				break;
			}
		}
	}

	/**
	 * The handler and notification are stored for the switch in gotResult.
	 */
	GroupNotifyCallback(final NotifyHandler notifyHandler, final NotifyMessage notifyMessage) {
		super();
		this.handler = notifyHandler;
		this.notification = notifyMessage;
	}

	static {
		// Holds 13 entries built at class load. Index 10 is the first argument of every Logger
		// call, 12 is passed to postMessageEvent, 2 is passed to receiveMessage, 1 is the
		// permission key, and 3 and 8 are the ContentValues keys.
		strings = new String[] {
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode("")
		};
	}

	// Stored strings are XOR-ed with a repeating five-value key.
	private static String decode(String encoded) {
		// Each char is XORed with the key for its position, and the decoded string is interned.
		char[] chars = encoded.toCharArray();
		int index = 0;
		while (index < chars.length) {
			chars[index] = (char) (chars[index] ^ keyAt(index));
			index++;
		}
		return new String(chars).intern();
	}

	private static int keyAt(int index) {
		// The five values cycle by index, so index 9 gives 9 % 5 = 4 and falls to the default
		// value.
		switch (index % 5) {
			case 0:
				return 32;
			case 1:
				return 62;
			case 2:
				return 120;
			case 3:
				return 1;
			default:
				return 70;
		}
	}
}
