/*
 * Encodes a value into a byte buffer using Java object serialization, and decodes a buffer back
 * into a value. Encoding throws IllegalArgumentException for a value that cannot be serialized.
 * Decoding returns null for a null buffer and turns any read failure into that same exception
 * type.
 */
package channel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

// Messages are serialized Java values: lists, maps, strings, numbers and booleans.
public class ValueCodec {
    public ByteBuffer encode(Object message) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the stream, which flushes its internal block buffer; without
        // that, the bytes copied below could be incomplete.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(message);
        } catch (Exception e) {
            throw new IllegalArgumentException("Unsupported value: " + message, e);
        }
        // Wraps a fresh copy of the written bytes, with the position at zero.
        return ByteBuffer.wrap(bytes.toByteArray());
    }

    public Object decode(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        // Copies only the bytes from the buffer's position to its limit, and leaves the position
        // advanced to the limit.
        byte[] bytes = new byte[message.remaining()];
        message.get(bytes);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (Exception e) {
            throw new IllegalArgumentException("Message corrupted", e);
        }
    }
}
