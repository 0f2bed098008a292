/*
 * Callback that takes one value of any type.
 */
package support;

public interface ValueConsumer {
    void accept(Object value);
}
