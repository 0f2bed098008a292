/*
 * An immutable record of a focus controller, whether an AF mode setting applies, and the session
 * update id it was created for.
 */
package control;

import camera2.FocusControl;

public class MeteringListener {
    public final FocusControl controller;
    public final boolean afModeSetting;
    public final long sessionUpdateId;

    public MeteringListener(FocusControl controller, boolean afModeSetting, long sessionUpdateId) {
        this.controller = controller;
        this.afModeSetting = afModeSetting;
        this.sessionUpdateId = sessionUpdateId;
    }
}
