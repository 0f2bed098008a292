/*
 * Runs submitted tasks one at a time, in submission order, on a delegate executor. The running
 * flag, guarded by the task queue's monitor, lets at most one drain loop be handed to the delegate
 * at a time; tasks arriving meanwhile join the queue and are picked up by that loop.
 */
package executors;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class SerialExecutor implements Executor {
    private final Executor delegate;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private boolean running;

    public SerialExecutor(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
            if (running) {
                return;
            }
            running = true;
        }
        // Handed over outside the lock, so other threads can keep queueing while the delegate runs
        // the drain.
        delegate.execute(this::drain);
    }

    private void drain() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
                if (task == null) {
                    // Cleared in the same locked step that finds the queue empty, so a task added
                    // right after starts a new drain.
                    running = false;
                    return;
                }
            }
            // Runs outside the lock, so a task may submit further tasks without waiting on it.
            task.run();
        }
    }
}
