/*
 * Handles the result of a user-name lookup for a contact notification. First it adjusts the
 * sender's cached note state according to the event type, extra value and return code. Then it
 * copies the notification fields into a ContactNotifyEvent and posts it on the default EventBus.
 * The sender's username comes from the lookup result, and the app key falls back to the platform
 * app key.
 */
package cn.jpush.im.android.helpers.notification;

import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.im.android.api.event.ContactNotifyEvent;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.protocol.im.messages.NotifyMessage;
import cn.jpush.im.android.userdb.UserInfoCache;
import cn.jpush.im.android.e.AppKeyUtil;
import cn.jpush.im.android.e.Logger;

import java.util.List;

final class ContactResultCallback extends AppKeyUtil.ResultCallback {
	final NotifyMessage notification;
	private static final String[] strings;
	@Override
	public final void gotResult(int responseCode, String responseMsg,
			List<String> userNames) {
		// Event type 6 resets the sender's cached note: the flag is turned off and the text and
		// name are emptied.
		if (6 == this.notification.getEventType()) {
			Logger.info(ContactResultCallback.strings[1], ContactResultCallback.strings[0]);
			UserInfoCache.getInstance().updateNoteFlag(this.notification.getFromUid(),
					false);
			UserInfoCache.getInstance().updateNoteText(this.notification.getFromUid(),
					"");
			UserInfoCache.getInstance().updateNoteName(this.notification.getFromUid(),
					"");
		}
		// Extra 2 with return code 0 sets the note flag to true. This check is separate from the
		// one above, so both can run for one notification.
		if (2 == this.notification.getExtra() && this.notification.getReturnCode() == 0) {
			Logger.info(ContactResultCallback.strings[1], ContactResultCallback.strings[2]);
			UserInfoCache.getInstance().updateNoteFlag(this.notification.getFromUid(),
					true);
		}
		String appKey = AppKeyUtil.getUserAppKey(this.notification.getFromUid());
		ContactNotifyEvent.Builder builder = new ContactNotifyEvent.Builder();
		builder.setcTime(this.notification.getCtime())
				.setDesc(this.notification.getDescription().toStringUtf8())
				.setEventId(this.notification.getEventId())
				.setEventType(this.notification.getEventType())
				.setExtra(this.notification.getExtra())
				.setGid(this.notification.getGid())
				.setReturnCode(this.notification.getReturnCode());
		// Only the first name is used. A null list, an empty list or an empty first name leaves
		// the username unset on the event.
		if (userNames != null && !userNames.isEmpty()
				&& !TextUtils.isEmpty(userNames.get(0))) {
			builder.setFromUsername(userNames.get(0));
		}
		// A null or empty sender app key falls back to JCoreInterface.getAppKey().
		builder.setfromUserAppKey(TextUtils.isEmpty(appKey) ? JCoreInterface
				.getAppKey() : appKey);
		EventBus.getDefault().post(builder.build());
	}

	static {
		// Built once at class load. Indices 0 to 2 serve only as Logger arguments.
		strings = new String[] {
				decode(""),
				decode(""),
				decode("")
		};
	}

	/**
	 * The notification is kept so that gotResult can read it when the lookup completes.
	 */
	ContactResultCallback(final NotifyMessage notification) {
		super();
		this.notification = notification;
	}

	// Stored strings are XOR-ed with a repeating five-value key.
	private static String decode(String encoded) {
		// Each char is XORed with the key for its position, and the result is interned.
		char[] chars = encoded.toCharArray();
		int index = 0;
		while (index < chars.length) {
			chars[index] = (char) (chars[index] ^ keyAt(index));
			index++;
		}
		return new String(chars).intern();
	}

	private static int keyAt(int index) {
		// The key repeats every five positions, so index 7 gives 7 % 5 = 2 and uses the case 2
		// value.
		switch (index % 5) {
			case 0:
				return 122;
			case 1:
				return 86;
			case 2:
				return 69;
			case 3:
				return 1;
			default:
				return 62;
		}
	}
}
