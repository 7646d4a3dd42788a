/*
 * Plain options saying how a message's notification is shown: whether it shows at all, whether
 * custom text is used, and the title, text and at-prefix. The fields are set through plain setters
 * with no checks, so null strings are accepted. showNotification starts as true and
 * customNotificationEnabled starts as false.
 */
package cn.jpush.im.android.api.options;

/** How the receiver's device shows a message in its notification bar. */
public class MessageSendingOptions {
    /**
     * Notifications are on unless a sender turns them off.
     */
    private boolean showNotification = true;
    /**
     * Off by default, so the title, text and at-prefix strings have no effect until it is turned
     * on.
     */
    private boolean customNotificationEnabled;
    private String notificationTitle;
    private String notificationText;
    private String notificationAtPrefix;

    public boolean isShowNotification() {
        return showNotification;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public boolean isCustomNotficationEnabled() {
        return customNotificationEnabled;
    }

    public void setCustomNotificationEnabled(boolean enabled) {
        this.customNotificationEnabled = enabled;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public String getNotificationAtPrefix() {
        return notificationAtPrefix;
    }

    public void setNotificationAtPrefix(String notificationAtPrefix) {
        this.notificationAtPrefix = notificationAtPrefix;
    }
}
