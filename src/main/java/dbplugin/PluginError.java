/*
 * Maps numeric database error codes to string-coded errors with fixed messages, and turns any code
 * it does not recognise into an unknown error that quotes the number. Both factory methods leave
 * details null; only the public constructor can set it.
 */
package dbplugin;

// The database plugin's error as the Dart side gets it.
public class PluginError extends Exception {
    public final String code;
    /**
     * Holds the same text passed to super, so it matches getMessage().
     */
    public final String message;
    public final Object details;

    public PluginError(String code, String message, Object details) {
        super(message);
        this.code = code;
        this.message = message;
        this.details = details;
    }

    /**
     * Only -3, -4, -24 and -25 get their own codes; e.g. -2 falls through to unknown with the
     * message "An unknown error occurred (code -2).".
     */
    public static PluginError fromCode(int code) {
        switch (code) {
            case -3:
                return new PluginError("permission-denied", "Client doesn't have permission to access the desired data.", null);
            case -4:
                return new PluginError("disconnected", "The operation had to be aborted due to a network disconnect.", null);
            case -24:
                return new PluginError("network-error", "The operation could not be performed due to a network error.", null);
            case -25:
                return new PluginError("write-cancelled", "The write was canceled by the user.", null);
        }
        return unknown("An unknown error occurred (code " + code + ").");
    }

    public static PluginError unknown(String message) {
        return new PluginError("unknown", message, null);
    }
}
