/*
 * Callback that takes a finished task and returns an object.
 */
package tasks;

public interface TaskContinuation {
    Object removeEntry(Task result);
}
