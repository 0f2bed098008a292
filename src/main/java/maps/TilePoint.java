/*
 * Immutable serializable pair of int x and y coordinates.
 */
package maps;

import java.io.Serializable;

public class TilePoint implements Serializable {
    public final int x;
    public final int y;

    public TilePoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
