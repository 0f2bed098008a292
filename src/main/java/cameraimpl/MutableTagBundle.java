/*
 * A mutable map from tag names to arbitrary values.
 */
package cameraimpl;

import java.util.HashMap;
import java.util.Map;

public class MutableTagBundle {
    public final Map<String, Object> tags = new HashMap<>();
}
