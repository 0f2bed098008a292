/*
 * Keeps a process-wide registry of app instances by name, each with its options and a
 * data-collection setting. Constructing an instance registers it and replaces any earlier instance
 * with the same name. Lookups by name throw when the name is absent. Removal marks the instance
 * deleted before dropping it from the registry.
 */
package app;

import java.util.HashMap;
import java.util.Map;

public class AppInstance {
    /**
     * Every access to this map in this class locks the map itself.
     */
    static final Map<String, AppInstance> instances = new HashMap<>();
    public final String name;
    public final Map<String, Object> options;
    private final boolean dataCollection;
    /**
     * Read and written without the registry lock. Once it is set, checkNotDeleted throws, and so
     * does a second remove.
     */
    boolean deleted;

    public AppInstance(String name, Map<String, Object> options, boolean dataCollection) {
        this.name = name;
        this.options = options;
        this.dataCollection = dataCollection;
        synchronized (instances) {
            instances.put(name, this);
        }
    }

    public static AppInstance defaultInstance() {
        return named("[DEFAULT]");
    }

    public static AppInstance named(String name) {
        synchronized (instances) {
            AppInstance app = instances.get(name);
            if (app == null) {
                throw new IllegalStateException("FirebaseApp with name " + name + " doesn't exist.");
            }
            return app;
        }
    }

    public void checkNotDeleted() {
        if (deleted) {
            throw new IllegalStateException("FirebaseApp " + name + " was deleted");
        }
    }

    public void remove() {
        // Checking first makes a second remove of the same instance throw instead of silently
        // removing a newer instance registered under that name.
        checkNotDeleted();
        deleted = true;
        synchronized (instances) {
            instances.remove(name);
        }
    }

    public boolean dataCollectionEnabled() {
        return dataCollection;
    }
}
