package io.flutter.plugins.firebase.messaging;

import android.content.Intent;

import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

// Stand-in for FlutterFire's background messaging service, under its shrunk names: z.O hands the intent to the
// Dart-side background handler and counts the latch down once it is done.
public class FlutterFirebaseMessagingBackgroundService {
    public static final Runner z = new Runner();

    public static class Runner {
        public Consumer<Intent> handler;

        public void O(Intent intent, CountDownLatch latch) {
            try {
                handler.accept(intent);
            } finally {
                latch.countDown();
            }
        }
    }
}
