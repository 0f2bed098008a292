/*
 * Shared state of one encoder session: the encoder factory and executors it was built with, a
 * state number starting at 1, the surface request it serves, the ready and release futures with
 * their completers, and the built encoder. SessionResolver fills the two completers and
 * ConfigureResolver stores the encoder, so this class itself holds no logic.
 */
package session;

import base.PendingSurface;
import completers.Completer;
import executors.SerialExecutor;
import listenable.ListenableFuture;

import java.util.concurrent.Executor;
import java.util.function.Function;

public class EncoderSession {
    public final Function<Object, Object> encoderFactory;
    public final SerialExecutor serialExecutor;
    public final Executor executor;
    public int state = 1;
    public PendingSurface surfaceRequest;
    public ListenableFuture readyFuture;
    public ListenableFuture releaseFuture;
    public Completer readyCompleter;
    public Completer releaseCompleter;
    public Object encoder;

    public EncoderSession(Function<Object, Object> encoderFactory, SerialExecutor serialExecutor, Executor executor) {
        this.encoderFactory = encoderFactory;
        this.serialExecutor = serialExecutor;
        this.executor = executor;
    }
}
