/*
 * A Resolver that schedules one task after delayMs on the given executor and returns a fixed label
 * at once. With kind 1 that task completes the pending future with null and then the completer
 * handed in; with other kinds the task still runs but completes neither.
 */
package futures;

import completers.CompleterFuture;
import completers.Completer;
import completers.Resolver;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

// Kind 1 resolves the pending future, and then its own, once the delay has passed.
public class DelayedResolver implements Resolver {
    public final CompleterFuture pending;
    public final ScheduledExecutorService executor;
    public final long delayMs;
    public final int kind;

    public DelayedResolver(CompleterFuture pending, ScheduledExecutorService executor, long delayMs, int kind) {
        this.pending = pending;
        this.executor = executor;
        this.delayMs = delayMs;
        this.kind = kind;
    }

    @Override
    public Object startOperation(Completer completer) {
        executor.schedule(() -> {
            if (kind == 1) {
                // pending is set before completer, so anything waiting on the completer finds
                // pending already done.
                pending.set(null);
                completer.set(null);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
        return "DelayedResolver";
    }
}
