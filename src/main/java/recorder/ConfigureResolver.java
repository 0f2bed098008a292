/*
 * Resolver that starts an encoder configuration. When its operation starts, it builds the
 * session's encoder from the stored settings, marks the surface request as serviced and completes
 * the completer with that encoder.
 */
package recorder;

import base.PendingSurface;
import completers.Completer;
import completers.Resolver;
import core.TimeSource;
import session.EncoderSession;

public class ConfigureResolver implements Resolver {
    public final EncoderSession session;
    public final PendingSurface request;
    public final TimeSource timeSource;
    public final Object settings;
    public final OutputSpec spec;

    public ConfigureResolver(EncoderSession session, PendingSurface request, TimeSource timeSource, Object settings, OutputSpec spec) {
        this.session = session;
        this.request = request;
        this.timeSource = timeSource;
        this.settings = settings;
        this.spec = spec;
    }

    @Override
    public Object startOperation(Completer completer) {
        // The encoder is stored on the session before the completer is set, so code reacting to
        // the result already finds it there. The returned string labels the operation with the
        // session's text form.
        session.encoder = session.encoderFactory.apply(settings);
        request.serviced = true;
        completer.set(session.encoder);
        return "ConfigureVideoEncoderFuture " + session;
    }
}
