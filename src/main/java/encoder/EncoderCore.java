package encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;

// State is stored as ordinal + 1: 1 configured, 2 started, 3 paused, 5 pending start, 6 pending start paused, 7 pending release, 8 error, 9 released.
public class EncoderCore {
    public String tag = "Encoder";
    public MediaCodec codec;
    public MediaFormat format;
    public Object input;
    public int state = 1;
    public boolean skipFlush;
    public boolean flushed;

    public void updateState(int state) {
        this.state = state;
    }

    // A reset codec must be configured again before it starts.
    public void reset() {
        codec.reset();
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    /**
     * Clears flushed before starting; the state becomes 2, started.
     */
    public void startCodec() {
        flushed = false;
        codec.start();
        updateState(2);
    }

    /**
     * Suspends input through a codec parameter instead of stopping the codec; the state becomes 3,
     * paused.
     */
    public void pauseCodec() {
        Bundle suspend = new Bundle();
        suspend.putInt(MediaCodec.PARAMETER_KEY_SUSPEND, 1);
        codec.setParameters(suspend);
        updateState(3);
    }

    /**
     * A released codec can't be used again; the state becomes 9, released.
     */
    public void completeRelease() {
        codec.release();
        updateState(9);
    }
}
