/*
 * Wraps a status whose pending intent, when present, is launched from an activity so that a result
 * comes back under the given request code.
 */
package api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

// An API error that the user may resolve through the status's resolution intent.
public class ResolvableError extends Exception {
    public final Status status = new Status();

    public void startResolution(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // A status without a resolution cannot be started, so the caller gets a
        // SendIntentException that names the status code.
        if (status.resolution == null) {
            throw new IntentSender.SendIntentException("No resolution for status " + status.statusCode);
        }
        // Passes no fill-in intent and zero flag masks, values and extra flags, so the intent
        // sender is started exactly as it was built.
        activity.startIntentSenderForResult(status.resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }

    public static class Status {
        public int statusCode;
        public PendingIntent resolution;
    }
}
