/*
 * Holds the node holder for a capture pipeline.
 */
package capturestate;

import holders.NodeHolder;

public class PipelineState {
    public NodeHolder holder;
}
