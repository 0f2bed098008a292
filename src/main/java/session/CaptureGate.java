/*
 * Mutable flag telling whether capture is enabled; it starts false.
 */
package session;

public class CaptureGate {
    public boolean enabled;
}
