// Stands in for JPush's JPushMessage (the result of a tag/alias operation); the app only logs it.
package cn.jpush.android.api;

/**
 * Empty here, while JPush's class reports the operation's alias, tags, error code and sequence.
 */
public class JPushMessage {
}
