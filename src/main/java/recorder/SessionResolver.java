/*
 * Resolver that hands its completer to an encoder session. Kind 0 stores it as the ready completer
 * and kind 1 as the release completer.
 */
package recorder;

import completers.Completer;
import completers.Resolver;
import session.EncoderSession;

public class SessionResolver implements Resolver {
    public final EncoderSession session;
    public final int kind;

    public SessionResolver(EncoderSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public Object startOperation(Completer completer) {
        // The returned string labels the operation. Any other kind stores nothing and returns
        // null.
        switch (kind) {
            case 0:
                session.readyCompleter = completer;
                return "ReadyCompleter";
            case 1:
                session.releaseCompleter = completer;
                return "ReleasedCompleter";
        }
        return null;
    }
}
