/*
 * Bridges a Job's completion into a Completer: the job calls invoke with the cause it ended with,
 * and kind 0 turns that into a result, a cancellation or a failure. Other kinds ignore the call.
 */
package handlers;

import completers.Completer;
import jobs.Job;

import java.util.concurrent.CancellationException;

// Kind 0 completes the completer as the job ended: with null, cancelled, or failed with the cause.
public class CompletionHandler {
    public final Completer completer;
    public final int kind;
    public final Job job;

    public CompletionHandler(Completer completer, int kind, Job job) {
        this.completer = completer;
        this.kind = kind;
        this.job = job;
    }

    public void invoke(Throwable cause) {
        switch (kind) {
            case 0:
                if (cause == null) {
                    completer.set(null);
                } else if (cause instanceof CancellationException) {
                    // Cancels with false, which does not ask for any running work to be
                    // interrupted.
                    completer.future.cancel(false);
                } else {
                    completer.setException(cause);
                }
                break;
        }
    }
}
