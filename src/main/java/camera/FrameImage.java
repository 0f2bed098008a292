/*
 * Holds a frame's bitmap and a flag that close sets. Closing frees nothing.
 */
package camera;

import android.graphics.Bitmap;

public class FrameImage {
    public Bitmap bitmap;
    public boolean closed;

    public void close() {
        closed = true;
    }
}
