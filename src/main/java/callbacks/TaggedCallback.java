/*
 * Routes a future's outcome into the recorder behind a surface callback, chosen by a kind code.
 * Only kind 18 acts: on success it stores the result as the recorder's video encoder, and on
 * failure it logs a warning and stores the error as the recorder's setup error.
 */
package callbacks;

import camera.CameraUtil;
import futures.FutureCallback;
import recorder.SurfaceCallback;
import session.EncoderSession;

public class TaggedCallback implements FutureCallback {
    public final SurfaceCallback callback;
    public final int kind;
    public final EncoderSession session;

    public TaggedCallback(SurfaceCallback callback, int kind, EncoderSession session) {
        this.callback = callback;
        this.kind = kind;
        this.session = session;
    }

    @Override
    public void onSuccess(Object value) {
        switch (kind) {
            case 18:
                callback.recorder.videoEncoder = value;
                break;
        }
    }

    @Override
    public void onFailure(Throwable error) {
        switch (kind) {
            case 18:
                CameraUtil.logWarn("Recorder", "VideoEncoder Setup error: " + error);
                callback.recorder.setupError = error;
                break;
        }
    }
}
