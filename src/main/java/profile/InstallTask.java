/*
 * Runnable whose work is picked by kind. Only kind 0 does anything: it stamps the current time
 * under a key in private preferences.
 */
package profile;

import android.content.Context;

// Kind 0 records that the profile was installed for this context.
public class InstallTask implements Runnable {
    public final Context context;
    public final int kind;

    public InstallTask(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            // apply queues the write in the background, so run returns before the stamp reaches
            // disk.
            context.getSharedPreferences("profileinstaller", Context.MODE_PRIVATE).edit()
                    .putLong("installed", System.currentTimeMillis()).apply();
        }
    }
}
