/*
 * A checked exception that carries the surface found closed, along with its message.
 */
package cameraimpl;

public class SurfaceClosedException extends Exception {
    public final ManagedSurface surface;

    public SurfaceClosedException(String message, ManagedSurface surface) {
        super(message);
        this.surface = surface;
    }
}
