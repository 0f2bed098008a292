/*
 * Holds capture options under shared option keys, plus a builder that collects callbacks and tags.
 */
package cameraimpl;

import java.util.ArrayList;

public class CaptureConfig {
    /**
     * OptionKey does not override equals, so keys compare by identity. These shared instances are
     * therefore the only way to reach their entries.
     */
    public static final OptionKey OPTION_JPEG_QUALITY = new OptionKey();
    public static final OptionKey OPTION_POSTVIEW = new OptionKey();
    public final OptionBundle options = new OptionBundle();

    public static class Builder {
        public final ArrayList<Object> callbacks = new ArrayList<>();
        public final MutableTagBundle tagBundle = new MutableTagBundle();

        public void addCallback(Object callback) {
            // A callback that is already present, compared by equals, is ignored. Each callback is
            // kept once, in the order it was first added.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }
}
