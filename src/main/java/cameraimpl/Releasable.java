/*
 * An interface for an object that frees its resources when release is called.
 */
package cameraimpl;

public interface Releasable {
    void release();
}
