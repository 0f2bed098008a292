/*
 * Holds the state of one video recorder: the encoder factory, a plain executor and a serial one,
 * and the surface request, time source, session, encoder and setup error of its current
 * configuration. The constructor creates an encoder session that shares the factory and both
 * executors. configure does no work on the caller's thread and only queues a task for the surface
 * callback.
 */
package recorder;

import base.PendingSurface;
import core.TimeSource;
import dispatch.TaskRunnable;
import encoder.ObservableState;
import executors.SerialExecutor;
import session.EncoderSession;

import java.util.concurrent.Executor;
import java.util.function.Function;

public class VideoRecorder {
    public final Function<Object, Object> encoderFactory;
    public final Executor executor;
    public final SerialExecutor serialExecutor;
    public final ObservableState specSource = new ObservableState();
    public final SurfaceCallback surfaceCallback = new SurfaceCallback(this);
    public Object encoderSettings;
    public PendingSurface surfaceRequest;
    public TimeSource timeSource;
    public EncoderSession encoderSession;
    public Object videoEncoder;
    public Throwable setupError;

    public VideoRecorder(Function<Object, Object> encoderFactory, Executor executor, SerialExecutor serialExecutor) {
        this.encoderFactory = encoderFactory;
        this.executor = executor;
        this.serialExecutor = serialExecutor;
        // The session gets the same factory and executors, so it builds encoders and runs work
        // just as the recorder would.
        encoderSession = new EncoderSession(encoderFactory, serialExecutor, executor);
    }

    /**
     * Reads whatever value the observable state holds right now, without subscribing to later
     * changes.
     */
    public static Object currentValue(ObservableState source) {
        return source.currentValue;
    }

    // The request goes to the surface callback on the serial executor, which sets up an encoder session for it.
    public void configure(PendingSurface request, TimeSource timeSource, boolean requested) {
        // Kind 9 selects what the task runs. Only the request and time source are passed along.
        serialExecutor.execute(new TaskRunnable(surfaceCallback, request, timeSource, 9));
    }
}
