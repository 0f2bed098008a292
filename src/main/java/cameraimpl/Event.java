/*
 * An empty marker interface for events passed to an event sink.
 */
package cameraimpl;

public interface Event {
}
