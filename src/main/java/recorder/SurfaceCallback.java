/*
 * Keeps a reference to the video recorder it was created for; each VideoRecorder builds one for
 * itself.
 */
package recorder;

public class SurfaceCallback {
    public final VideoRecorder recorder;

    public SurfaceCallback(VideoRecorder recorder) {
        this.recorder = recorder;
    }
}
