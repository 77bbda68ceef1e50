// Stands in for JPush's NotificationMessage: a notification as delivered to the receiver.
package cn.jpush.android.api;

/**
 * Only notificationExtras is here; JPush's class also carries the message id, title and content.
 */
public class NotificationMessage {
    public String notificationExtras;
}
