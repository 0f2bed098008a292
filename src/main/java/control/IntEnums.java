/*
 * Maps a one-based state to its zero-based ordinal, so 1 gives 0.
 */
package control;

public class IntEnums {
    public static int ordinal(int state) {
        return state - 1;
    }
}
