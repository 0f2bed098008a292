/*
 * Immutable pair of a backend name and a priority. withPriority returns a new context with the
 * same backend and leaves this one unchanged.
 */
package transport;

import priority.Urgency;

public class SendContext {
    public final String backend;
    public final Urgency priority;

    public SendContext(String backend, Urgency priority) {
        this.backend = backend;
        this.priority = priority;
    }

    public SendContext withPriority(Urgency priority) {
        return new SendContext(backend, priority);
    }
}
