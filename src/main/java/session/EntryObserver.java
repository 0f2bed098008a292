/*
 * Callback told about each key and value entry.
 */
package session;

public interface EntryObserver {
    void onEntry(Object key, Object value);
}
