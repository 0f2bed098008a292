/*
 * Holds a tile source's callbacks object and overlay id.
 */
package tiles;

public class TileSource {
    public Object callbacks;
    public String overlayId;
}
