/*
 * Tracks renderer configuration: an initialized flag, the GL thread, the wanted output format and
 * a list of registered output surfaces. reconfigure copies outputFormat into configuredFormat and
 * stores the output, so a later change to outputFormat only takes effect at the next reconfigure.
 */
package processing;

import android.view.Surface;

import imaging.OutputFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

// Stand-in for the GL renderer: it keeps what it is configured for and draws nothing.
public class GlRenderer {
    public final AtomicBoolean initialized = new AtomicBoolean();
    public Thread glThread;
    public OutputFormat outputFormat = OutputFormat.DEFAULT;
    public OutputFormat configuredFormat;
    public Object currentOutput;
    public int textureId;
    public final List<Surface> outputs = new ArrayList<>();

    public void reconfigure(Object output) {
        configuredFormat = outputFormat;
        currentOutput = output;
    }

    /**
     * Duplicates are allowed, so a surface registered twice needs two unregisters.
     */
    public void registerOutput(Surface surface) {
        outputs.add(surface);
    }

    public void unregisterOutput(Surface surface) {
        // Removes one matching surface by equals; an unknown surface leaves the list unchanged.
        outputs.remove(surface);
    }
}
