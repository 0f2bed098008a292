/*
 * A key type with identity equality, since it does not override equals.
 */
package cameraimpl;

public class OptionKey {
}
