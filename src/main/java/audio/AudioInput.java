/*
 * Holds an audio input's state, which starts at 1, along with its callback and the executor it
 * runs on.
 */
package audio;

import callbacks.TaggedCallback;
import executors.SerialExecutor;

public class AudioInput {
    public int state = 1;
    public SerialExecutor callbackExecutor;
    public TaggedCallback callback;
}
