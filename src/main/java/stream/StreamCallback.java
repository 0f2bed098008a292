/*
 * Callback told when a stream becomes silenced or stops being silenced.
 */
package stream;

public interface StreamCallback {
    void onSilenceStateChanged(boolean silenced);
}
