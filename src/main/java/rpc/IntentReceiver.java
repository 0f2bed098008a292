/*
 * Callback that accepts an intent to be delivered.
 */
package rpc;

import android.content.Intent;

public interface IntentReceiver {
    void deliver(Intent intent);
}
