package camera;

public class SurfaceOrder {
    public final Options options = new Options();

    public static class Options {
        public boolean yuvAllowed;

        public boolean allowsYuv() {
            return yuvAllowed;
        }
    }
}
