/*
 * Holds what a stream update callback needs: a shared cancelled flag, the completer for the
 * update, and the session output the callback was added to.
 */
package video;

import cameraimpl.SessionOutput;
import completers.Completer;

import java.util.concurrent.atomic.AtomicBoolean;

public class StreamCallback {
    public final AtomicBoolean cancelled;
    public final Completer completer;
    public final SessionOutput output;

    public StreamCallback(AtomicBoolean cancelled, Completer completer, SessionOutput output) {
        this.cancelled = cancelled;
        this.completer = completer;
        this.output = output;
    }
}
