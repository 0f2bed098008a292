package dual;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.view.Surface;

import executors.SerialExecutor;
import processing.OutputTarget;

import java.util.HashMap;
import java.util.Map;

// A processor with a primary and a secondary input; frames of the secondary one drive it.
public class DualFrameProcessor implements SurfaceTexture.OnFrameAvailableListener {
    public DualRenderer renderer;
    public SerialExecutor glExecutor;
    public Handler glHandler;
    /**
     * Count of live input surfaces; DualSurfaceReleaser lowers it.
     */
    public int inputCount;
    public int frames;
    public SurfaceTexture primaryTexture;
    public SurfaceTexture secondaryTexture;
    /**
     * Keyed by output target, so a close request can drop that target's surface.
     */
    public final Map<OutputTarget, Surface> outputSurfaces = new HashMap<>();

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // Only counts frames, and it counts one from either texture.
        frames++;
    }
}
