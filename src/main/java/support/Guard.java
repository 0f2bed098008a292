/*
 * Forwards a state check and its message to the shared checks helper.
 */
package support;

import checks.Checks;

public class Guard {
    public static void checkState(String message, boolean condition) {
        Checks.requireState(message, condition);
    }
}
