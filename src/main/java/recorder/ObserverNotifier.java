/*
 * Runnable that hands a value to a state observer, with the action chosen by kind.
 */
package recorder;

import core.StateObserver;

public class ObserverNotifier implements Runnable {
    public final StateObserver observer;
    public final int kind;
    public final Object value;

    public ObserverNotifier(StateObserver observer, int kind, Object value) {
        this.observer = observer;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void run() {
        // Only kind 15 has a case, and it passes the value to onNewData. Any other kind does
        // nothing.
        switch (kind) {
            case 15:
                observer.onNewData(value);
                break;
        }
    }
}
