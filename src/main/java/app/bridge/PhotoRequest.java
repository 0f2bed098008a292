package app.bridge;

import com.google.android.gms.internal.measurement.K1_2;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

// The app's request: its executor, the in-memory result callback, and for saving, the file (t) with its SaveCallback (s).
public class PhotoRequest {
    public Executor appExecutor;
    /**
     * ResultTask passes both the captured image and the postview bitmap here.
     */
    public Consumer<Object> appCallback;
    public K1_2 outputOptions;
}
