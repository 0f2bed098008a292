/*
 * Declares no fields or methods, so its instances carry only their type.
 */
package recorder;

public class OutputSpec {
}
