/*
 * Routes an image node's input packets by mode: mode 0 sends a main image and any other mode a
 * postview image to the node's executor as a NodeTask. When the packet's request was aborted, the
 * image is closed at once instead, and the postview path also logs a warning.
 */
package app.bridge;

import camera.CameraUtil;

import support.ValueConsumer;

// Hands a packet on to the node's executor, or closes its image when the request was aborted.
public final class ProcessingConsumer implements ValueConsumer {
    public final int mode;
    public final ImageNode node;

    public ProcessingConsumer(ImageNode node, int mode) {
        this.mode = mode;
        this.node = node;
    }

    @Override
    public final void accept(Object obj) {
        switch (mode) {
            case 0:
                InputPacket packet = (InputPacket) obj;
                if (packet.job.callback.aborted) {
                    packet.image.close();
                    return;
                } else {
                    // Main images run as NodeTask mode 1, postview images as mode 0.
                    node.executor.execute(new NodeTask(node, packet, 1));
                    return;
                }
            default:
                InputPacket postviewPacket = (InputPacket) obj;
                if (postviewPacket.job.callback.aborted) {
                    CameraUtil.logWarn("ProcessingNode", "The postview image is closed due to request aborted");
                    postviewPacket.image.close();
                    return;
                } else {
                    node.executor.execute(new NodeTask(node, postviewPacket, 0));
                    return;
                }
        }
    }
}
