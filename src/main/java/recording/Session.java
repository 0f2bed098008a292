/*
 * Holds a recording session's entry list and status. stop sets the status code to 1 and leaves the
 * entries untouched.
 */
package recording;

import java.util.ArrayList;
import java.util.List;

public class Session {
    public final Status status = new Status();
    public final List<Object> entries = new ArrayList<>();

    public void stop() {
        status.code = 1;
    }

    public static class Status {
        public int code;
    }
}
