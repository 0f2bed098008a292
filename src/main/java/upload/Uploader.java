/*
 * Holds a holder object whose one field keeps a context.
 */
package upload;

public class Uploader {
    public final Holder holder = new Holder();

    public static class Holder {
        public Object context;
    }
}
