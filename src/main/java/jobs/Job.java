/*
 * Lets a completion handler be registered on a job, with flags for when and whether it runs.
 */
package jobs;

import handlers.CompletionHandler;

public interface Job {
    void invokeOnCompletion(boolean onCancelling, boolean invokeImmediately, CompletionHandler handler);
}
