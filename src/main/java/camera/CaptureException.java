/*
 * A checked exception with a message, for a failed capture.
 */
package camera;

public class CaptureException extends Exception {
    public CaptureException(String message) {
        super(message);
    }
}
