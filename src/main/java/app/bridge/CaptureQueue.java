/*
 * Holds the tracked requests currently in flight, in insertion order.
 */
package app.bridge;

import java.util.ArrayList;
import java.util.List;

public class CaptureQueue {
    public final List<TrackedRequest> inFlight = new ArrayList<>();
}
