/*
 * A GlRenderer extended with texture ids for a primary and a secondary input.
 */
package dual;

import processing.GlRenderer;

public class DualRenderer extends GlRenderer {
    public int primaryTextureId;
    public int secondaryTextureId;
}
