/*
 * A string-keyed hash map of arbitrary values, with nothing added to HashMap.
 */
package collection;

import java.util.HashMap;

public class IdMap extends HashMap<String, Object> {
}
