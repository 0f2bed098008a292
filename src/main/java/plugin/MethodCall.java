/*
 * Carries the name of a called method in one mutable field.
 */
package plugin;

public class MethodCall {
    public String method;
}
