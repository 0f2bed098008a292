/*
 * Forwards each command to a delegate that can be swapped at any time through its public field.
 */
package executors;

import java.util.concurrent.Executor;

public class WrappedExecutor implements Executor {
    public Executor delegate;

    @Override
    public void execute(Runnable command) {
        delegate.execute(command);
    }
}
