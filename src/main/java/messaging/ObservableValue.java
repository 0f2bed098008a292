/*
 * Subclass of androidx LiveData that adds no members.
 */
package messaging;

public class ObservableValue extends androidx.lifecycle.LiveData {
}
