/*
 * A Consumer of Object under its own interface name, adding no methods.
 */
package core;

import java.util.function.Consumer;

public interface ValueObserver extends Consumer<Object> {
}
