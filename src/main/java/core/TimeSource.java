/*
 * Marker interface that declares no methods.
 */
package core;

public interface TimeSource {
}
