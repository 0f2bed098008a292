/*
 * Empty event type with no fields or methods.
 */
package media;

public class RecordEvent {
}
