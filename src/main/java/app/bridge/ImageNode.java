/*
 * Holds one executor as the image node's only state.
 */
package app.bridge;

import java.util.concurrent.Executor;

public class ImageNode {
    public Executor executor;
}
