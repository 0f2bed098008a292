/*
 * Collects handlers until complete is first called, then calls each with the cause under the job's
 * lock, and ignores any later complete. A handler registered after completion runs at once only if
 * invokeImmediately is true; otherwise it is dropped.
 */
package jobs;

import handlers.CompletionHandler;

import java.util.ArrayList;
import java.util.List;

// A job that tells its handlers once it completes, with the cause when it failed.
public class JobImpl implements Job {
    private final List<CompletionHandler> handlers = new ArrayList<>();
    private boolean completed;
    private Throwable cause;

    @Override
    public synchronized void invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, CompletionHandler handler) {
        if (!completed) {
            handlers.add(handler);
        } else if (invokeImmediately) {
            handler.invoke(cause);
        }
    }

    public synchronized void complete(Throwable cause) {
        if (completed) {
            // A second complete keeps the first cause; e.g. complete(null) followed by complete(e)
            // leaves cause null.
            return;
        }
        completed = true;
        this.cause = cause;
        // Handlers are called in registration order while the lock is held.
        for (CompletionHandler handler : handlers) {
            handler.invoke(cause);
        }
    }
}
