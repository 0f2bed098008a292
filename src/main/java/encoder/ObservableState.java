/*
 * Holds a current value and a concurrent map of observers, each paired with an executor.
 */
package encoder;

import core.StateObserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class ObservableState {
    public final Map<StateObserver, Executor> observers = new ConcurrentHashMap<>();
    public Object currentValue;
}
