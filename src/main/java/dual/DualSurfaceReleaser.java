/*
 * A task that releases one input texture with its surface and then lowers the processor's input
 * count. inputCount is an unsynchronized int, so every call that touches it needs to run on one
 * thread.
 */
package dual;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import processing.SurfaceReleaser;

public class DualSurfaceReleaser implements Runnable {
    final DualFrameProcessor processor;
    final SurfaceTexture texture;
    final Surface surface;

    public DualSurfaceReleaser(DualFrameProcessor processor, SurfaceTexture texture, Surface surface) {
        this.processor = processor;
        this.texture = texture;
        this.surface = surface;
    }

    @Override
    public void run() {
        SurfaceReleaser.release(texture, surface);
        // Decrements only after the release call returns, so if release throws the count stays as
        // it was.
        processor.inputCount--;
    }
}
