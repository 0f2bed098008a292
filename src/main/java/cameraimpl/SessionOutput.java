/*
 * Collects a capture config builder and a list of session callbacks for one session output.
 */
package cameraimpl;

import java.util.ArrayList;
import java.util.List;

public class SessionOutput {
    public final CaptureConfig.Builder captureConfig = new CaptureConfig.Builder();
    public final List<Object> sessionCallbacks = new ArrayList<>();
}
