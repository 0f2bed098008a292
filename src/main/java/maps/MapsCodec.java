/*
 * A ValueCodec subclass shared through one static instance.
 */
package maps;

import channel.ValueCodec;

public class MapsCodec extends ValueCodec {
    public static final MapsCodec INSTANCE = new MapsCodec();
}
