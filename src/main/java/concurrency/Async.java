/*
 * Static entry points: wrapping a resolver into a listenable future, sharing one direct executor,
 * and getting an executor that posts to the main looper.
 */
package concurrency;

import adapter.FutureAdapter;
import android.os.Handler;
import android.os.Looper;
import completers.Resolver;
import executors.DirectExecutor;
import listenable.ListenableFuture;

import java.util.concurrent.Executor;

public class Async {
    private static final DirectExecutor DIRECT = new DirectExecutor();

    public static ListenableFuture future(Resolver resolver) {
        return FutureAdapter.create(resolver);
    }

    public static DirectExecutor directExecutor() {
        return DIRECT;
    }

    public static Executor mainExecutor() {
        // Each call builds a new Handler. Posted tasks run later on the main thread, never inline
        // on the caller's thread.
        return new Handler(Looper.getMainLooper())::post;
    }
}
