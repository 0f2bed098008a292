package androidx.lifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

// Stand-in for androidx's LiveData: an observer added with observeForever gets each value set until it is removed.
public abstract class LiveData {
    private final List<Consumer<Object>> observers = new CopyOnWriteArrayList<>();

    /**
     * Unlike androidx, adding replays no earlier value.
     */
    public void observeForever(Consumer<Object> observer) {
        observers.add(observer);
    }

    public void removeObserver(Consumer<Object> observer) {
        observers.remove(observer);
    }

    public void setValue(Object value) {
        for (Consumer<Object> observer : observers) {
            observer.accept(value);
        }
    }
}
