/*
 * Interface with one method that flushes events and returns an Object.
 */
package guard;

public interface CriticalSection {
    Object flushEvents();
}
