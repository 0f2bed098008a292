/*
 * Pairs a capture job with the frame image it received.
 */
package app.bridge;

import camera.FrameImage;

public class InputPacket {
    public CaptureJob job;
    public FrameImage image;
}
