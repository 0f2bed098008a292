/*
 * An empty implementation of the camera event marker interface.
 */
package camera;

public class CameraEvent implements cameraimpl.Event {
}
