/*
 * A future callback that settles a completer, but only for kind 15. For any other kind, both
 * success and failure do nothing.
 */
package api;

import camera.CameraRuntime;
import completers.Completer;
import futures.FutureCallback;

// Kind 15 completes the completer from the outcome of the runtime's init chain.
public class TypedFutureCallback implements FutureCallback {
    public final int kind;
    public final Completer completer;
    public final CameraRuntime runtime;
    public final boolean flag;

    public TypedFutureCallback(int kind, Completer completer, CameraRuntime runtime, boolean flag) {
        this.kind = kind;
        this.completer = completer;
        this.runtime = runtime;
        this.flag = flag;
    }

    @Override
    public void onSuccess(Object value) {
        if (kind == 15) {
            // Success settles the completer with null, and the value that was received is dropped.
            completer.set(null);
        }
    }

    @Override
    public void onFailure(Throwable error) {
        if (kind == 15) {
            // The failure is handed on unchanged, so waiters on the completer see the original
            // error.
            completer.setException(error);
        }
    }
}
