/*
 * Settles its own future with a value or an exception, and lets callers react only to
 * cancellation. set and setException return false once the future has already settled.
 */
package completers;

import java.util.concurrent.Executor;

public class Completer {
    public final CompleterFuture future = new CompleterFuture();

    public boolean set(Object value) {
        return future.set(value);
    }

    public boolean setException(Throwable error) {
        return future.setException(error);
    }

    public void addCancellationListener(Runnable listener, Executor executor) {
        future.addListener(() -> {
            // The wrapped listener fires on every kind of completion, so this check lets only
            // cancellation through.
            if (future.isCancelled()) {
                listener.run();
            }
        }, executor);
    }
}
