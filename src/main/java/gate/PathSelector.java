/*
 * Holds a single enabled flag, false until set.
 */
package gate;

public class PathSelector {
    public boolean enabled;
}
