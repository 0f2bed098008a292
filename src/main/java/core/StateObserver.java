/*
 * Callback interface told about each new data value as an Object.
 */
package core;

public interface StateObserver {
    void onNewData(Object value);
}
