/*
 * An interface for a receiver that events are dispatched to.
 */
package cameraimpl;

public interface EventSink {
    void dispatchEvent(Event event);
}
