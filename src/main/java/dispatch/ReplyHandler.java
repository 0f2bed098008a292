/*
 * Base reply handler tagged by kind; its reply method does nothing unless a subclass overrides it.
 */
package dispatch;

public class ReplyHandler {
    public final int kind;

    public ReplyHandler(int kind) {
        this.kind = kind;
    }

    public void reply(Object answer) {
    }
}
