package dual;

import android.graphics.SurfaceTexture;
import android.view.Surface;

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
        texture.setOnFrameAvailableListener(null);
        texture.release();
        surface.release();
        processor.inputCount--;
    }
}
