package io.flutter.plugins.firebase.messaging;

import android.content.Intent;

import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

// Stand-in for FlutterFire's background executor: it hands the intent to the Dart-side background handler and counts
// the latch down once it is done.
public class FlutterFirebaseMessagingBackgroundExecutor {
    public Consumer<Intent> handler;

    public void executeDartCallbackInBackgroundIsolate(Intent intent, CountDownLatch latch) {
        try {
            // Synchronous here, unlike FlutterFire's isolate hand-off.
            handler.accept(intent);
        } finally {
            latch.countDown();
        }
    }
}
