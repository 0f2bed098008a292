/*
 * Assigns sequential long handles to objects by identity, so two equal but distinct objects get
 * separate handles; every method synchronizes on the registry.
 */
package dispatch;

import java.util.IdentityHashMap;
import java.util.Map;

public class InstanceRegistry {
    private final Map<Object, Long> handles = new IdentityHashMap<>();
    private long nextHandle;

    public synchronized boolean contains(Object instance) {
        return handles.containsKey(instance);
    }

    /**
     * The first handle is 0; adding an instance that is already known replaces its handle with a
     * fresh one.
     */
    public synchronized long addInstance(Object instance) {
        handles.put(instance, nextHandle);
        return nextHandle++;
    }

    public synchronized Long identifierOf(Object instance) {
        return handles.get(instance);
    }
}
