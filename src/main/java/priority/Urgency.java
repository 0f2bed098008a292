/*
 * Two urgency levels, DEFAULT and HIGHEST.
 */
package priority;

public enum Urgency {
    DEFAULT,
    HIGHEST
}
