/*
 * A precondition helper that throws IllegalStateException with the given message when the
 * condition is false.
 */
package checks;

public class Checks {
    public static void requireState(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
