/*
 * Unpacks a map entry into its key and value and passes both to the observer.
 */
package observers;

import session.EntryObserver;

import java.util.Map;

public class EntryDispatcher {
    public void dispatch(EntryObserver observer, Map.Entry<?, ?> entry) {
        observer.onEntry(entry.getKey(), entry.getValue());
    }
}
