package state;

import reporting.SettingsStore;
import workers.WorkerPool;

import java.util.concurrent.atomic.AtomicMarkableReference;

// The user id, marked while it waits to be written to the store.
public class UserState {
    /**
     * Starts with no id and unmarked, so nothing waits to be written at first.
     */
    public final AtomicMarkableReference<String> userId = new AtomicMarkableReference<>(null, false);
    public WorkerPool workers;
    public SettingsStore store;
}
