/*
 * Holds the camera ids found at initialization. initialize asks the system camera manager for its
 * id list and throws when the list is empty.
 */
package camera;

import android.content.Context;
import android.hardware.camera2.CameraManager;

import java.util.concurrent.Executor;

public class CameraRuntime {
    public Executor executor;
    public Context context;
    public String[] cameraIds;

    public void initialize(Context context) throws Exception {
        String[] ids = ((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).getCameraIdList();
        if (ids.length == 0) {
            throw new IllegalStateException("No camera is available");
        }
        // Fields are set only after the emptiness check passes, so a failed attempt leaves any
        // earlier values in place.
        this.context = context;
        cameraIds = ids;
    }
}
