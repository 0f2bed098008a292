/*
 * A map of options whose retrieve throws for a missing key, yet returns null for a key that was
 * stored with a null value.
 */
package cameraimpl;

import java.util.HashMap;

public class OptionBundle extends HashMap<OptionKey, Object> {
    public Object retrieve(OptionKey key) {
        if (!containsKey(key)) {
            throw new IllegalArgumentException("Option does not exist: " + key);
        }
        return get(key);
    }
}
