package io.flutter.plugins.firebase.messaging;

// Stand-in for FlutterFire's background messaging service: it holds the executor that runs the Dart-side background
// handler.
public class FlutterFirebaseMessagingBackgroundService {
    public static final FlutterFirebaseMessagingBackgroundExecutor flutterBackgroundExecutor = new FlutterFirebaseMessagingBackgroundExecutor();
}
