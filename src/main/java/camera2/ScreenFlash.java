/*
 * An interface for showing a screen flash with an expiration time and a completion listener.
 */
package camera2;

import camerastate.FlashListener;

public interface ScreenFlash {
    void show(long expirationTimeMillis, FlashListener listener);
}
