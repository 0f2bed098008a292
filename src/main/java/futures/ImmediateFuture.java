package futures;

import completers.CompleterFuture;

// Already done: mode 1 failed with the cause, mode 0 succeeded with null.
public class ImmediateFuture extends CompleterFuture {
    /**
     * Shared instance, already completed with null.
     */
    public static final ImmediateFuture NULL_VALUE = new ImmediateFuture(0, null);
    public final int mode;

    public ImmediateFuture(int mode, Throwable cause) {
        this.mode = mode;
        // Any mode other than 1 succeeds with null.
        if (mode == 1) {
            setException(cause);
        } else {
            set(null);
        }
    }
}
