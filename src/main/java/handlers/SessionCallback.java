/*
 * Future callback for an encoder session: with kind 23, success sets the session's state to 4 and
 * completes its ready completer with null, and failure fails that completer with the error. Other
 * kinds do nothing.
 */
package handlers;

import futures.FutureCallback;
import session.EncoderSession;

public class SessionCallback implements FutureCallback {
    public final int kind;
    public final EncoderSession session;

    public SessionCallback(int kind, EncoderSession session) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public void onSuccess(Object value) {
        switch (kind) {
            case 23:
                // State is set before the completer, so code resumed by the completer already sees
                // state 4.
                session.state = 4;
                session.readyCompleter.set(null);
                break;
        }
    }

    @Override
    public void onFailure(Throwable error) {
        switch (kind) {
            case 23:
                session.readyCompleter.setException(error);
                break;
        }
    }
}
