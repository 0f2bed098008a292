/*
 * Helpers that link ListenableFutures: addCallback reads a finished future from a listener and
 * routes its value or failure to a callback, and the mirroring, immediate and transforming helpers
 * build on it with a CompleterFuture as output. In transformAsync the transform's own future is
 * mirrored into the output, so the output finishes only after that second future does.
 */
package futures;

import completers.CompleterFuture;
import listenable.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public class FutureUtils {
    public static void addCallback(ListenableFuture future, FutureCallback callback, Executor executor) {
        future.addListener(() -> {
            Object value;
            try {
                // Runs inside the listener, after the future is done, so get returns without
                // waiting.
                value = future.get();
            } catch (ExecutionException e) {
                // Unwraps ExecutionException, so the callback gets the failure thrown by the work
                // itself, e.g. an IllegalStateException rather than its wrapper.
                callback.onFailure(e.getCause());
                return;
            } catch (Exception e) {
                callback.onFailure(e);
                return;
            }
            callback.onSuccess(value);
        }, executor);
    }

    // The returned future mirrors the input, but cancelling it leaves the input running.
    public static ListenableFuture propagateNonCancelling(ListenableFuture future) {
        CompleterFuture mirror = new CompleterFuture();
        addCallback(future, mirror, Runnable::run);
        return mirror;
    }

    /**
     * Same as propagateNonCancelling under another name.
     */
    public static ListenableFuture detached(ListenableFuture future) {
        return propagateNonCancelling(future);
    }

    public static ListenableFuture immediate(Object value) {
        CompleterFuture future = new CompleterFuture();
        future.set(value);
        return future;
    }

    public static ListenableFuture transformAsync(ListenableFuture input, AsyncTransform transform, Executor executor) {
        CompleterFuture output = new CompleterFuture();
        input.addListener(() -> {
            try {
                // Failures from reading the input and exceptions thrown by the transform itself
                // both end up on output.
                addCallback(transform.apply(input.get()), output, Runnable::run);
            } catch (ExecutionException e) {
                output.setException(e.getCause());
            } catch (Exception e) {
                output.setException(e);
            }
        }, executor);
        return output;
    }
}
