/*
 * Sink that accepts an event object or an error message.
 */
package plugin;

public interface EventSink {
    void success(Object event);

    void sendError(String message);
}
