/*
 * The references map is static and shared by every instance, so cleanup on any instance empties it
 * for all.
 */
package database;

import java.util.HashMap;

public class DatabasePlugin {
    public static final HashMap<String, Object> references = new HashMap<>();

    public void cleanup() {
        references.clear();
    }
}
