package androidx.lifecycle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

// Stand-in for androidx's LiveData, under its shrunk name: e adds an observer that gets each value set, i removes it.
public abstract class x {
    private final List<Consumer<Object>> observers = new CopyOnWriteArrayList<>();

    public void e(Consumer<Object> observer) {
        observers.add(observer);
    }

    public void i(Consumer<Object> observer) {
        observers.remove(observer);
    }

    public void setValue(Object value) {
        for (Consumer<Object> observer : observers) {
            observer.accept(value);
        }
    }
}
