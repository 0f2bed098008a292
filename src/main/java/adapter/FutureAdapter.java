/*
 * Runs a resolver against a new completer and returns that completer's future. An exception thrown
 * while starting the operation fails the future instead of reaching the caller.
 */
package adapter;

import completers.Completer;
import completers.Resolver;
import listenable.ListenableFuture;

public class FutureAdapter {
    public static ListenableFuture create(Resolver resolver) {
        Completer completer = new Completer();
        try {
            resolver.startOperation(completer);
        } catch (Exception e) {
            completer.setException(e);
        }
        return completer.future;
    }
}
