package audio;

import android.media.AudioRecord;

import checks.Checks;
import executors.SerialExecutor;
import stream.StreamCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared state of an audio stream: the record, the start and release flags, and the executor and
 * callbacks used to report silence changes.
 */
public class AudioStream {
    public AudioRecord audioRecord;
    public final AtomicBoolean started = new AtomicBoolean();
    public final AtomicBoolean released = new AtomicBoolean();
    public StreamCallback streamCallback;
    public SerialExecutor callbackExecutor;
    public RecordingCallback recordingCallback;

    public void checkNotReleased() {
        // Throws IllegalStateException with this message once the released flag is set.
        Checks.requireState("AudioStream has been released.", !released.get());
    }
}
