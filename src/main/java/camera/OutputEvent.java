/*
 * An immutable event that names the output target it concerns.
 */
package camera;

import processing.OutputTarget;

public class OutputEvent {
    public final OutputTarget output;

    public OutputEvent(OutputTarget output) {
        this.output = output;
    }
}
