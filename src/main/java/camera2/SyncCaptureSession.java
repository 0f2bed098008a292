/*
 * An empty session type with no state or behaviour of its own.
 */
package camera2;

public class SyncCaptureSession {
}
