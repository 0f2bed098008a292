package processing;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;

import executors.SerialExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Gives out input surfaces on the renderer's texture; each new frame takes the snapshots queued for it.
public class FrameProcessor implements SurfaceTexture.OnFrameAvailableListener {
    public GlRenderer renderer;
    public SerialExecutor glExecutor;
    public Handler glHandler;
    public int inputCount;
    public final List<QueuedTask> queuedTasks = new ArrayList<>();
    /**
     * Keyed by output target, so a close request can drop that target's surface.
     */
    public final Map<OutputTarget, Surface> outputSurfaces = new HashMap<>();

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // Completes every snapshot queued so far, then empties the list, which has no lock of its
        // own.
        for (QueuedTask task : queuedTasks) {
            task.completer.set(null);
        }
        queuedTasks.clear();
    }
}
