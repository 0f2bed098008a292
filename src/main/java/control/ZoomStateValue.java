/*
 * Holds the current zoom ratio, which starts at 1 and is changed by setZoom.
 */
package control;

public class ZoomStateValue {
    public float ratio = 1.0f;

    public void setZoom(float ratio) {
        this.ratio = ratio;
    }
}
