/*
 * Holds the state of a touch-driven metering session and turns normalized points into camera
 * metering rectangles. The rectangles, completers and scheduled futures are read and written by
 * other classes. For example, the timeout task compares its own sequence id with the one stored
 * here before it acts. toMeteringRectangles first fits the preview's aspect ratio inside the crop
 * region. It then centres one fixed-size square on each valid point and clips that square to the
 * fitted area.
 */
package camera2;

import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Rational;

import completers.Completer;
import control.CameraController;
import control.MeteringListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public class FocusControl {
    /**
     * A shared empty array that stands for "no regions". Resetting the rectangles assigns this
     * array rather than allocating a new one.
     */
    public static final MeteringRectangle[] EMPTY_RECTANGLES = new MeteringRectangle[0];
    // Side of a metering rectangle, as a share of the shorter side of the metered area.
    static final float POINT_SIZE = 0.15f;

    public boolean active;
    public CameraController cameraControl;
    public Rational aspectRatio;
    public Executor executor;
    public ScheduledExecutorService scheduler;
    public MeteringListener afListener;
    public Object cancelListener;
    public Completer focusCompleter;
    public Completer cancelCompleter;
    public Future<?> autoCancelFuture;
    public Future<?> timeoutFuture;
    public MeteringRectangle[] afRects = EMPTY_RECTANGLES;
    public MeteringRectangle[] aeRects = EMPTY_RECTANGLES;
    public MeteringRectangle[] awbRects = EMPTY_RECTANGLES;
    public boolean afRequested;
    public boolean afSkipped;
    public boolean meteringDone;
    public boolean afTriggered;
    public int resultCode;
    /**
     * Scheduled tasks that carry an older id do nothing when they run.
     */
    public long sequenceId;

    // The AF trigger goes out with the next session update.
    public void triggerAf(boolean start) {
        afTriggered = start;
    }

    // Points are fractions of a preview at the given ratio, which shows the centre of the crop region.
    public List<MeteringRectangle> toMeteringRectangles(List<PointF> points, int maxRegions, Rational ratio, Rect cropRect, int mode) {
        List<MeteringRectangle> rectangles = new ArrayList<>();
        // A copy, so insetting it never changes the caller's crop rectangle.
        Rect area = new Rect(cropRect);
        float target = ratio.floatValue();
        // If the crop is wider than the target ratio, trim left and right equally; otherwise trim
        // top and bottom. Example: for a 4000x3000 crop at 16:9, the full-width height would be
        // 5333 and does not fit. The else branch therefore trims (3000 - 2250) / 2 = 375 from the
        // top and from the bottom, leaving 4000x2250.
        if (cropRect.width() > cropRect.height() * target) {
            area.inset((cropRect.width() - Math.round(cropRect.height() * target)) / 2, 0);
        } else {
            area.inset(0, (cropRect.height() - Math.round(cropRect.width() / target)) / 2);
        }
        // Half the side of each square. For the 4000x2250 area, this is round(2250 * 0.15 / 2) =
        // round(168.75) = 169.
        int half = Math.round(Math.min(area.width(), area.height()) * POINT_SIZE / 2);
        for (PointF point : points) {
            // Stops once maxRegions rectangles exist, so a limit of zero returns an empty list.
            if (rectangles.size() >= maxRegions) {
                break;
            }
            // Points outside the range 0 to 1 on either axis are skipped and do not count toward
            // the limit.
            if (point.x < 0 || point.x > 1 || point.y < 0 || point.y > 1) {
                continue;
            }
            // Example: an x of 0.5 in a 4000-wide area maps to area.left + 2000.
            int x = area.left + Math.round(point.x * area.width());
            int y = area.top + Math.round(point.y * area.height());
            Rect rect = new Rect(x - half, y - half, x + half, y + half);
            // Clips squares that fall near an edge. A point at 0,0 keeps only the lower-right
            // quarter of its square.
            rect.intersect(area);
            // Every region gets the maximum weight, so all points count equally.
            rectangles.add(new MeteringRectangle(rect, MeteringRectangle.METERING_WEIGHT_MAX));
        }
        return rectangles;
    }
}
