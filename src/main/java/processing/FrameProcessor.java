package processing;

import executors.SerialExecutor;

import java.util.ArrayList;
import java.util.List;

public class FrameProcessor {
    public GlRenderer renderer;
    public SerialExecutor glExecutor;
    public final List<QueuedTask> queuedTasks = new ArrayList<>();
}
