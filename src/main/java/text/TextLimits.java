/*
 * Cuts a string to at most maxLength characters and passes null through; clip(3, "abcde") gives
 * "abc".
 */
package text;

public class TextLimits {
    public static String clip(int maxLength, String value) {
        return value == null || value.length() <= maxLength ? value : value.substring(0, maxLength);
    }
}
