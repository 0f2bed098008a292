/*
 * A marker interface, with no methods, for capture request listeners.
 */
package control;

public interface CaptureRequestListener {
}
