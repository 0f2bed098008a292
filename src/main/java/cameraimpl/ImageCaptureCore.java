/*
 * Holds an untyped handle to an image capture pipeline.
 */
package cameraimpl;

public class ImageCaptureCore {
    public Object pipelineHandle;
}
