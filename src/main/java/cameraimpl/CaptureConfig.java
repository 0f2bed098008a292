package cameraimpl;

import java.util.ArrayList;

public class CaptureConfig {
    public static class Builder {
        public final ArrayList<Object> callbacks = new ArrayList<>();
    }
}
