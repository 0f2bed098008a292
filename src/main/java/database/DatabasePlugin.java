package database;

import java.util.HashMap;

public class DatabasePlugin {
    public static final HashMap<String, Object> listeners = new HashMap<>();
    public static final HashMap<String, Object> references = new HashMap<>();

    public void cleanup() {
        listeners.clear();
        references.clear();
    }
}
