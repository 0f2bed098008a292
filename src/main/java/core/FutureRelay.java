/*
 * Holds one StateResult in a mutable public field, with no synchronization of its own.
 */
package core;

public class FutureRelay {
    public StateResult state;
}
