package futures;

import completers.CompleterFuture;
import listenable.ListenableFuture;

// A future that mirrors another, for chaining transforms on it.
public class FutureChain extends CompleterFuture {
    /**
     * The chain completes with the future's outcome, on the thread that completes it.
     */
    public static FutureChain from(ListenableFuture future) {
        FutureChain chain = new FutureChain();
        FutureUtils.addCallback(future, chain, Runnable::run);
        return chain;
    }
}
