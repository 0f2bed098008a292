/*
 * An interface for a receiver of incoming Android intents.
 */
package channels;

import android.content.Intent;

public interface IntentHandler {
    void handleIntent(Intent intent);
}
