package lifecycle;

import app.bridge.DispatchCallback;
import camera.CameraRuntime;
import concurrency.Async;
import listenable.ListenableFuture;

// Kind 1 starts the runtime's initialization (DispatchCallback's default operation) and gives its future.
public class InitStep {
    public final int kind;
    public final CameraRuntime runtime;

    public InitStep(int kind, CameraRuntime runtime) {
        this.kind = kind;
        this.runtime = runtime;
    }

    /**
     * Kind isn't checked; each call starts a new initialization with the runtime's context.
     */
    public ListenableFuture start() {
        return Async.future(new DispatchCallback(runtime, 0, runtime.context));
    }
}
