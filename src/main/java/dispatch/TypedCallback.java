/*
 * As an AsyncTransform, kind 25 casts target to InitStep and returns the future its start gives,
 * ignoring the input, while any other kind throws. report treats the same target as a MethodResult
 * instead and sends an error whose code is the function name, with no details.
 */
package dispatch;

import futures.AsyncTransform;
import lifecycle.InitStep;
import listenable.ListenableFuture;
import methods.MethodResult;

// Kind 25: the init chain's transform, giving the future of the step it wraps.
public class TypedCallback implements AsyncTransform {
    public final int kind;
    public final Object target;

    public TypedCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public ListenableFuture apply(Object input) {
        switch (kind) {
            case 25:
                return ((InitStep) target).start();
        }
        throw new IllegalStateException("No transform of kind " + kind);
    }

    public void report(String functionName, String message) {
        ((MethodResult) target).error(functionName, message, null);
    }
}
