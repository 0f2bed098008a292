/*
 * Describes a requested surface and wires up two hand-offs. A listener receives the latest capture
 * request info on its own executor. A releaser is posted to the provider's executor when the
 * surface is closed. Setting the listener at once replays any info already held.
 */
package camera;

import android.util.Size;
import android.view.Surface;

import java.util.concurrent.Executor;

// A request for an input surface; the releaser runs on the given executor once the surface is closed.
public class SurfaceOrder {
    public final Options options = new Options();
    public Size resolution;
    public boolean primary;
    public CaptureRequestInfo info;
    public Surface surface;
    Executor executor;
    Runnable releaser;
    Executor infoExecutor;
    CaptureConfigListener infoListener;

    public void setInfoListener(Executor executor, CaptureConfigListener listener) {
        infoExecutor = executor;
        infoListener = listener;
        // Replays the current info so that a listener attached late still receives it. Nothing is
        // sent while the info is null.
        updateInfo(info);
    }

    public void updateInfo(CaptureRequestInfo info) {
        this.info = info;
        // Info that arrives before any listener exists is only stored, to be delivered later by
        // setInfoListener.
        if (info != null && infoListener != null) {
            infoExecutor.execute(() -> infoListener.applyCaptureConfig(info));
        }
    }

    public void provideSurface(Surface surface, Executor executor, Runnable releaser) {
        this.surface = surface;
        this.executor = executor;
        this.releaser = releaser;
    }

    public void close() {
        // Relies on provideSurface having set the executor and releaser. The releaser runs on the
        // provider's executor, not on the caller's thread.
        executor.execute(releaser);
    }

    public static class Options {
        public boolean yuvAllowed;

        public boolean allowsYuv() {
            return yuvAllowed;
        }
    }
}
