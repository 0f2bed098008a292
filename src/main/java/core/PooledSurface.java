/*
 * Keeps usage counters shared across every instance, plus a per-instance use count and closed flag
 * meant to be guarded by lock, and a termination future; printCounts logs the counts it is given,
 * not the static ones, with a message.
 */
package core;

import android.util.Log;

import completers.CompleterFuture;

import java.util.concurrent.atomic.AtomicInteger;

public class PooledSurface {
    public static final AtomicInteger usedCount = new AtomicInteger();
    public static final AtomicInteger totalCount = new AtomicInteger();
    public final CompleterFuture terminationFuture = new CompleterFuture();
    public final Object lock = new Object();
    public boolean closed;
    public int useCount;

    public void printCounts(int used, int total, String message) {
        Log.d("DeferrableSurface", "use count: " + used + ", total count: " + total + ", " + message + " " + this);
    }
}
