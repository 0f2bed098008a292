package futures;

import completers.CompleterFuture;

public class ImmediateFuture extends CompleterFuture {
    public final int mode;

    public ImmediateFuture(int mode, Throwable cause) {
        this.mode = mode;
        if (mode == 1) {
            setException(cause);
        }
    }
}
