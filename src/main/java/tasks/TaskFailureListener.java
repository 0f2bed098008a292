/*
 * Callback handed the exception that an operation failed with.
 */
package tasks;

public interface TaskFailureListener {
    void handleFailure(Exception error);
}
