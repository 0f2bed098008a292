/*
 * Watches system-wide recording configuration changes and forwards the silenced state of this
 * stream's own session to its stream callback, on the stream's executor.
 */
package audio;

import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;

import java.util.List;

public class RecordingCallback extends AudioManager.AudioRecordingCallback {
    public final AudioStream stream;

    public RecordingCallback(AudioStream stream) {
        this.stream = stream;
    }

    @Override
    public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
        for (AudioRecordingConfiguration config : configs) {
            // Configurations for other audio sessions are skipped, and so is every configuration
            // while no stream callback is set.
            if (config.getClientAudioSessionId() == stream.audioRecord.getAudioSessionId() && stream.streamCallback != null) {
                // Read now, on the callback thread, so the posted task carries the value as it was
                // at this change.
                boolean silenced = config.isClientSilenced();
                stream.callbackExecutor.execute(() -> stream.streamCallback.onSilenceStateChanged(silenced));
            }
        }
    }
}
