/*
 * A callback interface that receives capture request info to apply.
 */
package camera;

public interface CaptureConfigListener {
    void applyCaptureConfig(CaptureRequestInfo config);
}
