/*
 * Groups the zoom state, a published observable value, the crop-based zoom implementation and the
 * camera controller. publishState sets the observable's value to the given state.
 */
package control;

import messaging.ObservableValue;
import zoom.ZoomState;

import java.util.concurrent.Executor;

public class ZoomControl {
    public boolean active;
    public final ZoomStateValue zoomState = new ZoomStateValue();
    public final ObservableValue published = new ObservableValue();
    public ZoomRegion impl;
    public CameraController cameraControl;
    public Executor executor;

    public void publishState(ZoomState state) {
        published.setValue(state);
    }
}
