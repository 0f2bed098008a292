/*
 * Holds a screen flash and a scheduled executor service.
 */
package camera2;

import java.util.concurrent.ScheduledExecutorService;

public class FlashControl {
    public ScreenFlash screenFlash;
    public ScheduledExecutorService executor;
}
