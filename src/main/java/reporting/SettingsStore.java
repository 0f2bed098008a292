/*
 * Wraps a named private preferences file and writes one value per call.
 */
package reporting;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
    public final SharedPreferences preferences;

    public SettingsStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void put(String key, Object value) {
        // Booleans are stored as booleans. Any other value is cast to String, so a non-string
        // throws ClassCastException. Each apply writes asynchronously.
        if (value instanceof Boolean) {
            preferences.edit().putBoolean(key, (Boolean) value).apply();
        } else {
            preferences.edit().putString(key, (String) value).apply();
        }
    }
}
