/*
 * Listener told when an encoder stops or fails with an EncodeFailure.
 */
package encoder;

public interface EncoderListener {
    void onStopped();

    void onFailure(EncodeFailure failure);
}
