/*
 * A Runnable that sends its event map to the plugin's event sink when kind is 0 or 1; other kinds
 * do nothing. The sink is read when run, not at construction, so it must be set by then.
 */
package plugin;

import java.util.LinkedHashMap;

public class EventPoster implements Runnable {
    public final int kind;
    public final SessionPlugin plugin;
    public final LinkedHashMap<String, Object> event;

    public EventPoster(int kind, SessionPlugin plugin, LinkedHashMap<String, Object> event) {
        this.kind = kind;
        this.plugin = plugin;
        this.event = event;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
            case 1:
                plugin.channel.success(event);
                break;
        }
    }
}
