/*
 * Checked exception for an encoding failure, keeping both the message and the underlying cause.
 */
package encoder;

public class EncodeFailure extends Exception {
    public EncodeFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
