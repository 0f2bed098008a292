/*
 * Holds one listener for RecordEvent values, replaceable at any time.
 */
package media;

import java.util.function.Consumer;

public class EventRelay {
    public Consumer<RecordEvent> listener;
}
