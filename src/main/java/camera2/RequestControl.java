package camera2;

import futures.FutureUtils;
import listenable.ListenableFuture;

public class RequestControl {
    public boolean prepared;

    public void prepare() {
        prepared = true;
    }

    // The device takes a prepared request at once; an unprepared one fails.
    public ListenableFuture submit() {
        if (!prepared) {
            return new futures.ImmediateFuture(1, new IllegalStateException("Request was not prepared"));
        }
        // Each prepare covers one submit; a second submit without a new prepare fails.
        prepared = false;
        return FutureUtils.immediate(null);
    }
}
