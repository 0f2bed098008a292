package crashlytics;

import app.AppInstance;

public class CrashlyticsPlugin {
    // Null until collection is set explicitly; until then the app's data collection setting decides.
    public Boolean collectionSetting;

    /**
     * An explicit setting, even false, overrides the app's data collection setting.
     */
    public static boolean collectionEnabled(CrashlyticsPlugin plugin, AppInstance app) {
        return plugin.collectionSetting != null ? plugin.collectionSetting : app.dataCollectionEnabled();
    }
}
