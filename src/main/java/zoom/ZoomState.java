/*
 * Immutable zoom ratio. snapshot copies the ratio out of a live zoom state value.
 */
package zoom;

import control.ZoomStateValue;

public class ZoomState {
    public final float ratio;

    public ZoomState(float ratio) {
        this.ratio = ratio;
    }

    public static ZoomState snapshot(ZoomStateValue state) {
        return new ZoomState(state.ratio);
    }
}
