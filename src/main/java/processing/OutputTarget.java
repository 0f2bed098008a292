package processing;

import android.view.Surface;

import app.bridge.DispatchTask;
import handlers.CloseCallback;
import support.ValueConsumer;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

// An output surface; its close request reaches the close callback on the executor it was obtained with.
public class OutputTarget {
    /**
     * Null until assigned; obtainSurface hands back whatever is stored here at the time of the
     * call.
     */
    public Surface surface;
    public final AtomicReference<ValueConsumer> closeListener = new AtomicReference<>();

    public Surface obtainSurface(Executor executor, CloseCallback callback) {
        // Replaces any earlier listener, so a close request reaches only the most recently
        // supplied executor and callback.
        closeListener.set(event -> executor.execute(() -> callback.accept(event)));
        return surface;
    }

    public void requestClose() {
        new DispatchTask(this, 24, closeListener).run();
    }
}
