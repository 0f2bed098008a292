/*
 * Holds the executor service used as the disk queue.
 */
package workers;

import java.util.concurrent.ExecutorService;

public class WorkerPool {
    public ExecutorService diskQueue;
}
