/*
 * Runs three jobs in turn on this thread, each built around an object the print after it reads
 * back: a tile provider's error, a task source's task result, and a completer's future beside a
 * pending future.
 */
package example;

import app.bridge.DispatchCallback;
import app.bridge.DispatchTask;
import completers.Completer;
import completers.CompleterFuture;
import dispatch.TaskRunnable;
import maps.TileProvider;
import tasks.TaskSource;

import java.util.List;
import java.util.Map;

// Runs three jobs that need no Android runtime and prints what they give back.
public class Example {
    public static void main(String[] args) {
        TileProvider tiles = new TileProvider();
        new DispatchCallback(tiles, 6, "tiles").handleReply(List.of("unavailable", "No tile here", ""));
        // This reads tiles.error as soon as handleReply returns, so the reply must be handled
        // before the call returns, or the print fails on a null error.
        System.out.println("tile reply: " + tiles.error.code + " - " + tiles.error.getMessage());

        TaskSource autoInit = new TaskSource();
        new TaskRunnable(null, Map.of("enabled", false), autoInit, 4).run();
        // The result is read with no wait, so run must already have set it.
        System.out.println("messaging: " + autoInit.task.getResult());

        Completer completer = new Completer();
        CompleterFuture pending = new CompleterFuture();
        new DispatchTask(completer, 18, pending).run();
        // Both futures are checked only after run returns.
        System.out.println("completed: " + completer.future.isDone() + ", pending cancelled: " + pending.isCancelled());
    }
}
