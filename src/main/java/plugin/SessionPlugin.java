/*
 * Holds a Session created with the plugin, an Activity and an event sink.
 */
package plugin;

import android.app.Activity;

import recording.Session;

public class SessionPlugin {
    public Session session = new Session();
    public Activity activity;
    public EventSink channel;
}
