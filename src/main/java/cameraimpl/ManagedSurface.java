/*
 * Holds a mutable reference to an Android surface.
 */
package cameraimpl;

import android.view.Surface;

public class ManagedSurface {
    public Surface surface;
}
