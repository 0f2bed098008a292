/*
 * Holds one picture request queued on a frame processor: its quality, its postview value and the
 * completer that reports the outcome.
 */
package processing;

import completers.Completer;

public class QueuedTask {
    public final int quality;
    public final int postview;
    public final Completer completer;

    public QueuedTask(int quality, int postview, Completer completer) {
        this.quality = quality;
        this.postview = postview;
        this.completer = completer;
    }
}
