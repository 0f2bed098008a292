package maps;

import pigeon.FlutterError;
import pigeon.ReplyCallback;
import pigeon.ReplyValue;
import tiles.TileSource;

// Asks the Dart side for a tile of its overlay and keeps the answer.
public class TileProvider implements ReplyCallback {
    public TileSource tileSource;
    public long zoom;
    public ReplyValue tile;
    public FlutterError error;

    /**
     * Success and error each store their own part, and neither clears the other.
     */
    @Override
    public void success(ReplyValue value) {
        tile = value;
    }

    @Override
    public void error(FlutterError error) {
        this.error = error;
    }
}
