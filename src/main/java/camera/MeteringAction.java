/*
 * Holds the point lists for autofocus, exposure and white balance metering, plus an auto-cancel
 * duration.
 */
package camera;

import android.graphics.PointF;

import java.util.List;

public class MeteringAction {
    public List<PointF> afPoints;
    public List<PointF> aePoints;
    public List<PointF> awbPoints;
    public long autoCancelDuration;
}
