/*
 * An empty result type that carries no data about a save.
 */
package camera;

public class SaveResults {
}
