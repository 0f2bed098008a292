/*
 * Adapts the plugin ReplyHandler interface onto a dispatch ReplyHandler, passing each reply
 * straight through whatever the kind.
 */
package dispatch;

public class ReplyAdapter implements plugin.ReplyHandler {
    public final int kind;
    public final ReplyHandler handler;

    public ReplyAdapter(int kind, ReplyHandler handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public void handleReply(Object reply) {
        handler.reply(reply);
    }
}
