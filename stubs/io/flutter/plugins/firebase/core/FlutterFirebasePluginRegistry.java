package io.flutter.plugins.firebase.core;

import app.AppInstance;
import tasks.Task;
import tasks.TaskSource;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

// Stand-in for FlutterFire core's plugin registry: each registered plugin gives its constants for an app, keyed by its channel name.
public class FlutterFirebasePluginRegistry {
    public static final Map<String, Function<AppInstance, Object>> plugins = new HashMap<>();

    public static Task getPluginConstantsForFirebaseApp(AppInstance app) {
        TaskSource source = new TaskSource();
        Map<String, Object> constants = new HashMap<>();
        try {
            // Synchronous here; FlutterFire gathers them on another thread.
            plugins.forEach((channel, plugin) -> constants.put(channel, plugin.apply(app)));
            source.setResult(constants);
        } catch (Exception e) {
            source.setException(e);
        }
        return source.task;
    }
}
