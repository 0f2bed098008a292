/*
 * Shared list of quirk objects, reached through the single static instance and looked up by type.
 */
package quirks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QuirkRegistry {
    public static final QuirkRegistry instance = new QuirkRegistry();
    public final List<Object> quirks = new CopyOnWriteArrayList<>();

    /**
     * Returns the first registered quirk that is an instance of the type, in insertion order, or
     * null when none match.
     */
    public Object find(Class<?> type) {
        for (Object quirk : quirks) {
            if (type.isInstance(quirk)) {
                return quirk;
            }
        }
        return null;
    }
}
