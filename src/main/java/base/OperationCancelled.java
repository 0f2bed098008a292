/*
 * A checked exception, carrying only a message, for a cancelled operation.
 */
package base;

public class OperationCancelled extends Exception {
    public OperationCancelled(String message) {
        super(message);
    }
}
