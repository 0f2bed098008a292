/*
 * Performs one initialization attempt and settles the completer with its outcome. Success logs the
 * elapsed time and the attempt number, then completes with null. Any exception thrown by
 * initialize fails the completer instead.
 */
package camera;

import android.content.Context;
import android.os.SystemClock;

import completers.Completer;

import java.util.concurrent.Executor;

// One attempt to initialize the runtime; the time logged counts from before the attempt was queued.
public class InitRunnable implements Runnable {
    final CameraRuntime runtime;
    final Context context;
    final Executor executor;
    final int attempt;
    final Completer completer;
    /**
     * Taken from elapsedRealtime, so the logged duration is not affected by changes to the wall
     * clock.
     */
    final long startTimeMillis;

    public InitRunnable(CameraRuntime runtime, Context context, Executor executor, int attempt, Completer completer, long startTimeMillis) {
        this.runtime = runtime;
        this.context = context;
        this.executor = executor;
        this.attempt = attempt;
        this.completer = completer;
        this.startTimeMillis = startTimeMillis;
    }

    @Override
    public void run() {
        try {
            runtime.initialize(context);
            // Example: a start time of 1000 ms read at 1250 ms logs "initialized in 250 ms".
            CameraUtil.logDebug("CameraX", "initialized in " + (SystemClock.elapsedRealtime() - startTimeMillis) + " ms, attempt " + attempt);
            completer.set(null);
        } catch (Exception e) {
            completer.setException(e);
        }
    }
}
