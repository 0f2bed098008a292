/*
 * Holds a camera's characteristics, its zoom control and its listeners. It also hands out
 * increasing session update ids and picks an autofocus mode the device supports.
 */
package control;

import android.hardware.camera2.CameraCharacteristics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraController {
    public CameraCharacteristics characteristics;
    public ZoomControl zoomControl;
    /**
     * Copy-on-write, so listeners can be added or removed while other code is iterating over the
     * list.
     */
    public final List<Object> listeners = new CopyOnWriteArrayList<>();
    public long sessionUpdateId;

    public void addListener(Object listener) {
        listeners.add(listener);
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    // Results of this update carry the id returned.
    public synchronized long updateSession() {
        // Synchronized so that concurrent callers each get a distinct id. The first call returns
        // 1.
        return ++sessionUpdateId;
    }

    /**
     * Returns the preferred mode if the device supports it, otherwise AUTO if supported, otherwise
     * OFF. Example: with OFF and AUTO available and CONTINUOUS_PICTURE preferred, the result is
     * AUTO.
     */
    public int resolveAfMode(int preferred) {
        int[] modes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        int resolved = CameraCharacteristics.CONTROL_AF_MODE_OFF;
        // A device that reports no modes resolves to OFF.
        for (int mode : modes == null ? new int[0] : modes) {
            if (mode == preferred) {
                return mode;
            }
            if (mode == CameraCharacteristics.CONTROL_AF_MODE_AUTO) {
                resolved = mode;
            }
        }
        return resolved;
    }
}
