/*
 * Turns a 1-based state number into its name: 1 gives NOT_INITIALIZED, 5 gives RELEASED, and 0 or
 * 6 give UNKNOWN(0) or UNKNOWN(6).
 */
package dispatch;

public class StateNames {
    private static final String[] NAMES = {"NOT_INITIALIZED", "INITIALIZING", "PENDING_RELEASE", "READY", "RELEASED"};

    public static String describe(int state) {
        return state >= 1 && state <= NAMES.length ? NAMES[state - 1] : "UNKNOWN(" + state + ")";
    }
}
