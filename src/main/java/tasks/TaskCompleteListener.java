/*
 * Callback handed a task so it can inspect the task's outcome.
 */
package tasks;

public interface TaskCompleteListener {
    void handleResult(Task task);
}
