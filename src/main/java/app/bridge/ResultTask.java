package app.bridge;

// Kind 0 gives the app the captured image, kind 1 the postview bitmap.
public class ResultTask implements Runnable {
    public final PhotoRequest photo;
    public final Object result;
    public final int kind;

    public ResultTask(PhotoRequest photo, Object result, int kind) {
        this.photo = photo;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            // Both kinds share one callback, so it must accept an image or a bitmap.
            case 0:
            case 1:
                photo.appCallback.accept(result);
                break;
        }
    }
}
