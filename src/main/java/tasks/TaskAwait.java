/*
 * Blocks until a task completes, then returns its result or wraps its exception in
 * ExecutionException.
 */
package tasks;

import java.util.concurrent.ExecutionException;

public class TaskAwait {
    public static Object await(Task task) throws InterruptedException, ExecutionException {
        task.done.await();
        if (task.exception != null) {
            throw new ExecutionException(task.exception);
        }
        return task.result;
    }
}
