/*
 * Wraps the platform call that builds an asynchronous handler on a given looper.
 */
package profile;

import android.os.Handler;
import android.os.Looper;

public class Handlers {
    public static Handler createAsync(Looper looper) {
        return Handler.createAsync(looper);
    }
}
