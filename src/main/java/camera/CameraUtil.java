/*
 * Static helpers that forward to Android logging and test whether the calling thread is the main
 * looper's thread.
 */
package camera;

import android.os.Looper;
import android.util.Log;

public class CameraUtil {
    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logWarn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logError(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * Throws IllegalStateException from any thread other than the main one, so callers can guard
     * work that must run on the main thread.
     */
    public static void checkMainThread() {
        if (!isMainThread()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }

    public static boolean isMainThread() {
        // Compares the current thread with the thread owned by the main looper.
        return Looper.getMainLooper().isCurrentThread();
    }
}
