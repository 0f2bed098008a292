/*
 * Sends a method call as an encoded two-element list to a named channel on the messenger. When the
 * reply arrives, it is decoded and passed to the result's success or error callback.
 */
package channels;

import channel.ValueCodec;
import methods.MethodResult;

import java.util.Arrays;
import java.util.List;

// A method channel: sends [method, arguments]; the answer is [result], or [code, message, details] for an error.
public class CallChannel {
    public final ByteMessenger messenger;
    public final String name;
    private final ValueCodec codec = new ValueCodec();

    public CallChannel(ByteMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invoke(String method, Object arguments, MethodResult callback) {
        messenger.send(name, codec.encode(Arrays.asList(method, arguments)), answer -> {
            // The cast assumes every reply decodes to a list; a null buffer decodes to null.
            List<?> reply = (List<?>) codec.decode(answer);
            // A null reply is reported as a channel-error stating that nothing handled the
            // channel.
            if (reply == null) {
                callback.error("channel-error", "No handler on channel " + name, null);
            } else if (reply.size() == 1) {
                // A one-element reply carries the success value.
                callback.success(reply.get(0));
            } else {
                callback.error((String) reply.get(0), (String) reply.get(1), reply.get(2));
            }
        });
    }
}
