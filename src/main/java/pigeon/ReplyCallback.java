/*
 * Receives either a ReplyValue on success or a FlutterError.
 */
package pigeon;

public interface ReplyCallback {
    void success(ReplyValue value);

    void error(FlutterError error);
}
