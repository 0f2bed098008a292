/*
 * Holds a controller whose one field is the current user state.
 */
package reporting;

import state.UserState;

public class CrashCore {
    public final Controller controller = new Controller();

    public static class Controller {
        public UserState userState;
    }
}
