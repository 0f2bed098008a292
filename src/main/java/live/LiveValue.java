/*
 * Keeps the latest StateResult and pushes each update to every attached observer in turn, as a
 * kind-11 DispatchTask run on the calling thread. The copy-on-write list lets observers attach
 * while an update is looping.
 */
package live;

import app.bridge.DispatchTask;
import core.ObserverWrapper;
import core.StateResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveValue {
    private final List<ObserverWrapper> observers = new CopyOnWriteArrayList<>();
    private StateResult current;

    public void attach(ObserverWrapper observer) {
        observers.add(observer);
    }

    public Object current() {
        return current;
    }

    public void update(StateResult result) {
        current = result;
        for (ObserverWrapper observer : observers) {
            new DispatchTask(observer, 11, result).run();
        }
    }
}
