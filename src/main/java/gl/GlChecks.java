/*
 * Precondition checks that throw IllegalStateException: one when an initialized flag differs from
 * the expected value, one when the caller is not on the given thread.
 */
package gl;

import java.util.concurrent.atomic.AtomicBoolean;

public class GlChecks {
    public static void checkFlag(AtomicBoolean flag, boolean expected) {
        if (flag.get() != expected) {
            // With expected true the flag was false, so the message says not initialized, and the
            // other way round.
            throw new IllegalStateException(expected ? "Renderer is not initialized." : "Renderer is initialized.");
        }
    }

    public static void checkThread(Thread thread) {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Not on the GL thread.");
        }
    }
}
