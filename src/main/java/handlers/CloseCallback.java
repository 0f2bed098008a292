/*
 * A consumer that, on any event, removes the output's surface from the processor's map and
 * unregisters that surface from the processor's renderer, picking the processor class by kind.
 * Kinds other than 2 and 3 ignore the event.
 */
package handlers;

import dual.DualFrameProcessor;
import processing.FrameProcessor;
import processing.OutputTarget;
import support.ValueConsumer;

// When the output asks to close, kind 2 (a FrameProcessor) and kind 3 (a DualFrameProcessor) drop its surface.
public class CloseCallback implements ValueConsumer {
    public final Object processor;
    public final int kind;
    public final OutputTarget output;

    public CloseCallback(Object processor, int kind, OutputTarget output) {
        this.processor = processor;
        this.kind = kind;
        this.output = output;
    }

    @Override
    public void accept(Object event) {
        switch (kind) {
            case 2:
                // The processor must match its kind, or this cast throws ClassCastException.
                FrameProcessor frames = (FrameProcessor) processor;
                // remove returns null when the output has no surface, and that null is then passed
                // on to unregisterOutput.
                frames.renderer.unregisterOutput(frames.outputSurfaces.remove(output));
                break;
            case 3:
                DualFrameProcessor dual = (DualFrameProcessor) processor;
                dual.renderer.unregisterOutput(dual.outputSurfaces.remove(output));
                break;
        }
    }
}
