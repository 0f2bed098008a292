/*
 * Callback handed one reply object of any type.
 */
package plugin;

public interface ReplyHandler {
    void handleReply(Object reply);
}
