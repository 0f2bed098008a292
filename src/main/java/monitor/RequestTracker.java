/*
 * Keeps pending requests in a synchronized list; single calls are locked, but iterating it still
 * needs a manual lock on the list.
 */
package monitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestTracker {
    public final List<Object> pendingRequests = Collections.synchronizedList(new ArrayList<>());
}
