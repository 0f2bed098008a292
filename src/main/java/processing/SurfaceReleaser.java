/*
 * Runnable that frees one input surface of a frame processor. run detaches the texture's frame
 * listener, releases the texture and then the surface, and lowers the processor's input count.
 */
package processing;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import camera.SurfaceOrder;

// Releases an input surface of the processor once its requester is done with it.
public class SurfaceReleaser implements Runnable {
    final FrameProcessor processor;
    final SurfaceOrder order;
    final SurfaceTexture texture;
    final Surface surface;

    public SurfaceReleaser(FrameProcessor processor, SurfaceOrder order, SurfaceTexture texture, Surface surface) {
        this.processor = processor;
        this.order = order;
        this.texture = texture;
        this.surface = surface;
    }

    @Override
    public void run() {
        release(texture, surface);
        // The count drops only after both releases return.
        processor.inputCount--;
    }

    /**
     * Static, so a texture and surface pair can be freed without a releaser and without touching
     * any count.
     */
    public static void release(SurfaceTexture texture, Surface surface) {
        texture.setOnFrameAvailableListener(null);
        texture.release();
        surface.release();
    }
}
