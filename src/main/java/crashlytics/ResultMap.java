/*
 * A HashMap from string keys to values, tagged with a fixed int kind.
 */
package crashlytics;

import java.util.HashMap;

public class ResultMap extends HashMap<String, Object> {
    public final int kind;

    public ResultMap(int kind) {
        this.kind = kind;
    }
}
