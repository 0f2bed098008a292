/*
 * Result holder that completes once. A latch counted down to zero marks completion, and after that
 * either the result or the exception is set.
 */
package tasks;

import java.util.concurrent.CountDownLatch;

public class Task {
    final CountDownLatch done = new CountDownLatch(1);
    Object result;
    Exception exception;

    public boolean isComplete() {
        return done.getCount() == 0;
    }

    public boolean isSuccessful() {
        // Success means complete with no exception, so a task whose result is null still counts as
        // successful.
        return isComplete() && exception == null;
    }

    public Object getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
