/*
 * A timed task for a focus controller. Kind 1 ends a metering wait, and kind 2 clears the metering
 * regions.
 */
package control;

import camera2.FocusControl;

public class MeteringTimeout implements Runnable {
    public final int kind;
    public final long sequenceId;
    public final FocusControl controller;

    public MeteringTimeout(int kind, long sequenceId, FocusControl controller) {
        this.kind = kind;
        this.sequenceId = sequenceId;
        this.controller = controller;
    }

    @Override
    public void run() {
        // A task from an earlier sequence is stale and does nothing, which leaves any newer
        // metering action undisturbed.
        if (sequenceId != controller.sequenceId) {
            return;
        }
        switch (kind) {
            case 1:
                controller.meteringDone = true;
                if (controller.focusCompleter != null) {
                    // Settles the completer with false, then clears it so this controller does not
                    // settle the same completer again.
                    controller.focusCompleter.set(false);
                    controller.focusCompleter = null;
                }
                break;
            case 2:
                controller.afRects = FocusControl.EMPTY_RECTANGLES;
                controller.aeRects = FocusControl.EMPTY_RECTANGLES;
                controller.awbRects = FocusControl.EMPTY_RECTANGLES;
                // Takes a new session update id after all three regions have been emptied.
                controller.cameraControl.updateSession();
                break;
        }
    }
}
