/*
 * Wraps a capture session state callback in a nested forwarder. The forwarder's onSurfacePrepared
 * passes its arguments straight to the wrapped callback.
 */
package capture;

import android.hardware.camera2.CameraCaptureSession;
import android.view.Surface;

public class SessionStateForwarder {
    public final Callback callback;

    public SessionStateForwarder(CameraCaptureSession.StateCallback wrapped) {
        callback = new Callback(wrapped);
    }

    public static class Callback {
        private final CameraCaptureSession.StateCallback wrapped;

        /**
         * Package-private, so forwarders are normally obtained through the outer class's
         * constructor.
         */
        Callback(CameraCaptureSession.StateCallback wrapped) {
            this.wrapped = wrapped;
        }

        public void onSurfacePrepared(CameraCaptureSession session, Surface surface) {
            wrapped.onSurfacePrepared(session, surface);
        }
    }
}
