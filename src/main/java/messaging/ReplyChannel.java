/*
 * Sends a message under the channel name through the messenger after encoding it with the codec,
 * and decodes the answer before handing it to the reply handler.
 */
package messaging;

import channel.ValueCodec;
import channels.ByteMessenger;
import dispatch.InstanceRegistry;
import plugin.ReplyHandler;

public class ReplyChannel {
    public final ByteMessenger messenger;
    public final String name;
    public final ValueCodec codec;
    public InstanceRegistry registry;

    public ReplyChannel(ByteMessenger messenger, String name, ValueCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(Object message, ReplyHandler reply) {
        // The answer is decoded inside the messenger's reply callback, so the reply handler runs
        // wherever the messenger delivers answers.
        messenger.send(name, codec.encode(message), answer -> reply.handleReply(codec.decode(answer)));
    }
}
