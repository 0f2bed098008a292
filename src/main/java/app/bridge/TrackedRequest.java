package app.bridge;

import completers.Completer;

// A take-picture request in flight; capture completes once the image is captured.
public class TrackedRequest {
    public boolean aborted;
    public boolean complete;
    public final Completer capture = new Completer();
    public PhotoRequest photoRequest;

    /**
     * Sets the flag only; the capture future is left as it is.
     */
    public void markComplete() {
        complete = true;
    }
}
