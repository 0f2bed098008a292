/*
 * Mutable holder for a single result value of any type.
 */
package core;

public class StateResult {
    public Object value;
}
