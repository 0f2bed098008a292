/*
 * Accepts a listener to pass on elsewhere.
 */
package listeners;

public interface ListenerSink {
    void forwardListener(Listener listener);
}
