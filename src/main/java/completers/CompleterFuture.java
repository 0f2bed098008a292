/*
 * A CompletableFuture that also serves as a listenable future and as a future callback, so another
 * future's outcome can be fed straight into it. The first completion wins; any later attempt
 * returns false and changes nothing.
 */
package completers;

import futures.FutureCallback;
import listenable.ListenableFuture;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class CompleterFuture extends CompletableFuture<Object> implements ListenableFuture, FutureCallback {
    public boolean set(Object value) {
        return complete(value);
    }

    public boolean setException(Throwable error) {
        return completeExceptionally(error);
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        // Runs the listener on the executor after any completion, including failure and
        // cancellation. The value and the error are both ignored.
        whenCompleteAsync((value, error) -> listener.run(), executor);
    }

    @Override
    public void onSuccess(Object value) {
        set(value);
    }

    @Override
    public void onFailure(Throwable error) {
        setException(error);
    }
}
