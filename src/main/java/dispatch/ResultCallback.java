/*
 * Callback for an outcome: a result value on success or a Throwable on error.
 */
package dispatch;

public interface ResultCallback {
    void success(Object result);

    void error(Throwable error);
}
