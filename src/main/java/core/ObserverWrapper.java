/*
 * Pairs an Observer callback with an active flag that starts true and can be flipped atomically
 * from any thread.
 */
package core;

import java.util.concurrent.atomic.AtomicBoolean;

public class ObserverWrapper {
    public final AtomicBoolean active = new AtomicBoolean(true);
    public Observer observer;

    public interface Observer {
        void onChanged(Object value);
    }
}
