package processing;

import app.bridge.DispatchTask;
import completers.Completer;
import completers.Resolver;

// Queues a snapshot with the JPEG quality and postview on the processor's GL thread; its completer ends the capture.
public class CaptureTask implements Resolver {
    public final FrameProcessor processor;
    public final int quality;
    public final int postview;

    public CaptureTask(FrameProcessor processor, int quality, int postview) {
        this.processor = processor;
        this.quality = quality;
        this.postview = postview;
    }

    @Override
    public Object startOperation(Completer completer) {
        QueuedTask task = new QueuedTask(quality, postview, completer);
        // Runs through the serial GL executor; the processor's next frame sets the completer.
        processor.glExecutor.execute(new DispatchTask(processor, 21, task));
        // Names the operation this resolver starts.
        return "DefaultSurfaceProcessor#snapshot";
    }
}
