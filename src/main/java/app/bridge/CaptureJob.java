/*
 * Links a capture job to the tracked request it belongs to.
 */
package app.bridge;

public class CaptureJob {
    public TrackedRequest callback;
}
