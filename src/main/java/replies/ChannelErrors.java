/*
 * Builds the error returned when a channel cannot be reached. The error names the channel and has
 * an empty details string.
 */
package replies;

import pigeon.FlutterError;

public class ChannelErrors {
    public static FlutterError connectionError(String channelName) {
        return new FlutterError("channel-error", "Unable to establish connection on channel: '" + channelName + "'.", "");
    }
}
