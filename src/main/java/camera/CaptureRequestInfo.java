/*
 * Holds a single flag recording whether YUV output was requested.
 */
package camera;

public class CaptureRequestInfo {
    public boolean yuvRequested;
}
