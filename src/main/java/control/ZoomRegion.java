/*
 * applyZoom stores the ratio and completes at once, and cropRegion derives the centred crop from
 * that stored ratio.
 */
package control;

import android.graphics.Rect;

import completers.Completer;

// Zooms by cropping the sensor's active array around its centre.
public class ZoomRegion {
    public Rect sensorRect;
    public float ratio = 1.0f;

    public Rect cropRegion() {
        // Example: a 0,0,4000,3000 array at ratio 2 gives a 2000x1500 crop at 1000,750,3000,2250.
        int width = Math.round(sensorRect.width() / ratio);
        int height = Math.round(sensorRect.height() / ratio);
        int left = sensorRect.centerX() - width / 2;
        int top = sensorRect.centerY() - height / 2;
        return new Rect(left, top, left + width, top + height);
    }

    public void applyZoom(float ratio, Completer completer) {
        this.ratio = ratio;
        // The completer settles right away with null, since storing the ratio is the whole
        // operation.
        completer.set(null);
    }
}
