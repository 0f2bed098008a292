/*
 * Turns an input value into a ListenableFuture for an asynchronous next step.
 */
package futures;

import listenable.ListenableFuture;

public interface AsyncTransform {
    ListenableFuture apply(Object input);
}
