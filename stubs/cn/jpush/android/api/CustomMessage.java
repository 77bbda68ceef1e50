// Stands in for JPush's CustomMessage: a custom (pass-through) message as delivered to the receiver.
package cn.jpush.android.api;

/**
 * Only message, title and extra are here; JPush's class also carries fields such as messageId and
 * contentType.
 */
public class CustomMessage {
    public String message;
    public String title;
    public String extra;
}
