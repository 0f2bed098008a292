package channels;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

// Stand-in for the Flutter engine's binary messenger: the Dart side's handler for a channel name is attached here,
// gets each message's bytes and answers with reply bytes; with no handler the reply is null.
public class ByteMessenger {
    private final Map<String, Function<ByteBuffer, ByteBuffer>> handlers = new HashMap<>();

    public void setMessageHandler(String channel, Function<ByteBuffer, ByteBuffer> handler) {
        handlers.put(channel, handler);
    }

    public void send(String channel, ByteBuffer message, Consumer<ByteBuffer> reply) {
        Function<ByteBuffer, ByteBuffer> handler = handlers.get(channel);
        // Replies synchronously here; Flutter's engine replies later.
        reply.accept(handler == null ? null : handler.apply(message));
    }
}
