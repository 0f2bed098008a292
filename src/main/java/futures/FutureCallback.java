/*
 * Callback for a future's outcome: the value on success or the error on failure.
 */
package futures;

public interface FutureCallback {
    void onSuccess(Object value);

    void onFailure(Throwable error);
}
