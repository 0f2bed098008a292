package camera2;

import java.util.concurrent.Executor;

public class FlashControl {
    public ScreenFlash screenFlash;
    public Executor executor;
}
