package app.bridge;

import concurrency.Async;

// Kind 1 hands the processed main image to its job, kind 0 the postview bitmap, on the main thread.
public class NodeTask implements Runnable {
    public final ImageNode node;
    public final InputPacket packet;
    public final int kind;

    public NodeTask(ImageNode node, InputPacket packet, int kind) {
        this.node = node;
        this.packet = packet;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Kinds other than 0 and 1 do nothing.
        switch (kind) {
            case 0:
                // The packet's image must be set even here, since its bitmap is read from it.
                Async.mainExecutor().execute(new DispatchTask(packet.job, 3, packet.image.bitmap));
                break;
            case 1:
                Async.mainExecutor().execute(new DispatchTask(packet.job, 1, packet.image));
                break;
        }
    }
}
