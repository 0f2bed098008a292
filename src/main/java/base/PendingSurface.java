/*
 * Tracks two flags: whether the surface is serviced, and whether cancel was called.
 */
package base;

public class PendingSurface {
    public boolean serviced;
    public boolean cancelled;

    public boolean isServiced() {
        return serviced;
    }

    public void cancel() {
        cancelled = true;
    }
}
