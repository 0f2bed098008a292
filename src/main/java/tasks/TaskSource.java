/*
 * Completes its task at most once. Whichever of setResult or setException runs first wins, and
 * later calls are ignored.
 */
package tasks;

public class TaskSource {
    public final Task task = new Task();

    public void setResult(Object result) {
        if (!task.isComplete()) {
            task.result = result;
            // The value is written before countDown, so a thread released from await sees it.
            task.done.countDown();
        }
    }

    public void setException(Exception exception) {
        if (!task.isComplete()) {
            task.exception = exception;
            task.done.countDown();
        }
    }
}
