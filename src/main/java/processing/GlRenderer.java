package processing;

import imaging.OutputFormat;

import java.util.concurrent.atomic.AtomicBoolean;

// Stand-in for the GL renderer: it keeps what it is configured for and draws nothing.
public class GlRenderer {
    public final AtomicBoolean initialized = new AtomicBoolean();
    public Thread glThread;
    public OutputFormat outputFormat = OutputFormat.DEFAULT;
    public OutputFormat configuredFormat;
    public Object currentOutput;

    public void reconfigure(Object output) {
        configuredFormat = outputFormat;
        currentOutput = output;
    }
}
