/*
 * A callback interface that is told when a flash has completed.
 */
package camerastate;

public interface FlashListener {
    void onCompleted();
}
