/*
 * A Runnable that tells the listener the encoder stopped when kind is 0; with any other kind run
 * does nothing.
 */
package encoder;

public class ListenerTask implements Runnable {
    public final EncoderListener listener;
    public final int kind;

    public ListenerTask(EncoderListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                listener.onStopped();
                break;
        }
    }
}
