/*
 * Robolectric tests of DispatchCallback, whose behaviour is chosen by the kind number passed
 * alongside a target and an argument. Each test builds a target and an argument, calls the entry
 * point that kind answers to, such as apply, startOperation, handleResult or flushEvents, and then
 * checks futures, stored state or the values collected in seen. The shared MethodResult and the
 * task helper turn outcomes into entries of seen, so most checks compare that list with an
 * expected sequence.
 */
package app.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.Surface;
import camera.*;
import camera2.*;
import cameraimpl.*;
import completers.*;
import concurrency.Async;
import control.ZoomControl;
import dbplugin.PluginError;
import executors.SerialExecutor;
import imaging.OutputFormat;
import listenable.ListenableFuture;
import methods.MethodResult;
import persistence.EventStore;
import pigeon.*;
import processing.*;
import tasks.TaskSource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DispatchCallbackTest {
    /**
     * Ordered log of everything the callbacks under test deliver; tests compare it with an
     * expected list.
     */
    final List<Object> seen = new ArrayList<>();
    final Context context = org.robolectric.RuntimeEnvironment.getApplication();
    final MethodResult result = new MethodResult() {
        public void success(Object value) {
            seen.add(value);
        }

        // Errors are logged as a list of code, message and details, so one equals check matches
        // all three.
        public void error(String code, String message, Object details) {
            seen.add(Arrays.asList(code, message, details));
        }
    };

    /**
     * Waits at most five seconds, requires the future to fail, and returns the underlying cause
     * instead of the ExecutionException wrapper.
     */
    static Throwable failure(Future<?> future) {
        return assertThrows(ExecutionException.class, () -> future.get(5, TimeUnit.SECONDS)).getCause();
    }

    /**
     * Builds a task that is already complete. An Exception value makes it fail; anything else,
     * null included, becomes its result.
     */
    static TaskSource task(Object value) {
        TaskSource source = new TaskSource();
        if (value instanceof Exception) {
            source.setException((Exception) value);
        } else {
            source.setResult(value);
        }
        return source;
    }

    @Test
    public void captureConfigPicksTheRendererFormatOnItsGlThread() throws Exception {
        FrameProcessor processor = new FrameProcessor();
        processor.renderer = new GlRenderer();
        SurfaceOrder order = new SurfaceOrder();
        CaptureRequestInfo info = new CaptureRequestInfo();
        info.yuvRequested = true;
        DispatchCallback listener = new DispatchCallback(processor, 8, order);
        // Without an initialized renderer the config call throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> listener.applyCaptureConfig(info));
        processor.renderer.initialized.set(true);
        // An initialized renderer still throws when the call is made off its GL thread.
        assertThrows(IllegalStateException.class, () -> listener.applyCaptureConfig(info));
        processor.renderer.glThread = Thread.currentThread();
        // On the GL thread the call succeeds, but the order's options do not yet allow YUV, so no
        // format is set.
        listener.applyCaptureConfig(info);
        assertNull(processor.renderer.configuredFormat);
        order.options.yuvAllowed = true;
        // Once the request asks for YUV and the options allow it, the renderer is set to YUV.
        listener.applyCaptureConfig(info);
        assertEquals(OutputFormat.YUV, processor.renderer.configuredFormat);
        // After the format is cleared, a repeated call does not set it again.
        processor.renderer.configuredFormat = null;
        listener.applyCaptureConfig(info);
        assertNull(processor.renderer.configuredFormat);
    }

    @Test
    public void requestIsPreparedReleasedAndSubmitted() throws Exception {
        RequestControl control = new RequestControl();
        // The releasable records whether the request had already been prepared when it was
        // released.
        Releasable lock = () -> seen.add(control.prepared);
        // Kind 14 returns a future that completes with null once the request is prepared and the
        // lock released, so seen holds a single true.
        assertNull(new DispatchCallback(control, 14, lock).apply(null).get());
        assertEquals(List.of(true), seen);
    }

    @Test
    public void flashResetResolvesThreeSecondsLater() throws Exception {
        FlashControl control = new FlashControl();
        // A real scheduled executor, so the delay actually elapses.
        control.executor = Executors.newSingleThreadScheduledExecutor();
        CompleterFuture pending = new CompleterFuture();
        long start = System.nanoTime();
        // Kind 16 returns at once with the pending future still open; the reset resolves only
        // after the delay.
        ListenableFuture reset = new DispatchCallback(control, 16, pending).apply(null);
        assertFalse(pending.isDone());
        reset.get(5, TimeUnit.SECONDS);
        // At least three seconds, counted in nanoseconds, must pass between start and completion.
        assertTrue(pending.isDone() && System.nanoTime() - start >= 3_000_000_000L);
        control.executor.shutdown();
    }

    @Test
    public void pictureIsQueuedOnTheAttachedPipelineOnly() throws Exception {
        capturestate.PipelineState state = new capturestate.PipelineState();
        ImageCaptureCore core = new ImageCaptureCore();
        // The core's pipeline handle points at a state that has no node holder yet.
        core.pipelineHandle = new dispatch.TypedCallback(0, state);
        CaptureConfig config = new CaptureConfig();
        // Quality 90 is set on the capture config and must reach the queued task.
        config.options.put(CaptureConfig.OPTION_JPEG_QUALITY, 90);
        ArrayList<CaptureConfig> configs = new ArrayList<>(List.of(config));
        // With no node attached, kind 9 fails with this message instead of queuing.
        assertEquals("Failed to take picture: pipeline is not ready.",
                failure(new DispatchCallback(core, 9, configs).apply(null)).getMessage());
        FrameProcessor processor = new FrameProcessor();
        // GL work runs inline on the test thread, so the queued task is visible at once.
        processor.glExecutor = new SerialExecutor(Runnable::run);
        state.holder = new holders.NodeHolder();
        state.holder.node = processor;
        ListenableFuture picture = new DispatchCallback(core, 9, configs).apply(null);
        // The task lands on the attached processor with quality 90 and postview 0.
        QueuedTask queued = processor.queuedTasks.get(0);
        assertEquals(List.of(90, 0), List.of(queued.quality, queued.postview));
        // Cancelling the picture future does not complete the queued task's own completer.
        picture.cancel(true);
        assertFalse(queued.completer.future.isDone());
    }

    @Test
    public void sessionSurfacesComeBackOrTheMissingOneIsNamed() throws Exception {
        // A real surface backed by a texture, because the session inspects the surface values it
        // gets back.
        Surface surface = new Surface(new android.graphics.SurfaceTexture(1));
        ManagedSurface first = new ManagedSurface();
        ManagedSurface second = new ManagedSurface();
        // Kind 0 on a synchronous session with two managed surfaces.
        DispatchCallback open = new DispatchCallback(new SyncCaptureSession(), 0, new ArrayList<>(List.of(first, second)));
        // A list of open surfaces comes back unchanged.
        assertEquals(List.of(surface), open.apply(Arrays.asList(surface)).get());
        // An empty list fails with IllegalArgumentException.
        assertTrue(failure(open.apply(new ArrayList<>())) instanceof IllegalArgumentException);
        // A null at index 1 fails with SurfaceClosedException naming the second managed surface,
        // so surfaces are matched by position.
        assertSame(second, ((SurfaceClosedException) failure(open.apply(Arrays.asList(surface, null)))).surface);
    }

    @Test
    public void eventsReachTheInnerSink() {
        com.google.android.gms.internal.measurement.K1_2 holder = new com.google.android.gms.internal.measurement.K1_2();
        CameraEvent event = new CameraEvent();
        // Kinds 0 and 1 each pass their own target to the sink rather than the dispatched null, so
        // seen receives the holder and then the event.
        new DispatchCallback(holder, 0, (EventSink) seen::add).dispatchEvent(null);
        new DispatchCallback(event, 1, (EventSink) seen::add).dispatchEvent(null);
        assertEquals(List.of(holder, event), seen);
    }

    @Test
    public void eventsAreDeletedAndDropsCounted() {
        uploader.Uploader uploader = new uploader.Uploader();
        // One store serves as both the event store and the metrics store, so a single database
        // holds every row.
        uploader.eventStore = uploader.metricsStore = new EventStore(context, null);
        for (int id = 1; id <= 3; id++) {
            // Inserts three event rows, with ids 1, 2 and 3.
            uploader.eventStore.getDatabase().execSQL("INSERT INTO events (_id) VALUES (?)", new Object[] {id});
        }
        // An empty id list deletes nothing.
        new DispatchCallback(uploader, 25, List.of()).flushEvents();
        // Deleting ids 1 and 3 leaves only row 2, so the count is 1.
        new DispatchCallback(uploader, 25, List.of(1L, 3L)).flushEvents();
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(uploader.eventStore.getDatabase(), "events"));
        // Kind 0 with a map from source to count adds dropped counts for each log source, so 2
        // followed by 3 gives a stored total of 5.
        new DispatchCallback(uploader, 0, new HashMap<>(Map.of("source", 2))).flushEvents();
        new DispatchCallback(uploader, 0, new HashMap<>(Map.of("source", 3))).flushEvents();
        assertEquals(5, android.database.DatabaseUtils.longForQuery(uploader.eventStore.getDatabase(),
                "SELECT events_dropped_count FROM log_event_dropped WHERE log_source = 'source'", null));
    }

    @Test
    public void entryIsRemovedAndTheTaskReturned() {
        rpc.RequestRegistry registry = new rpc.RequestRegistry();
        registry.pending.put("id", "callback");
        tasks.Task task = task(null).task;
        // Kind 0 on a registry removes the entry under the given id and returns the same task it
        // was handed.
        assertSame(task, new DispatchCallback(registry, 0, "id").removeEntry(task));
        assertTrue(registry.pending.isEmpty());
    }

    /**
     * Builds a runtime that runs work inline. When asked, it first adds a camera with id 0 to the
     * shadow camera manager.
     */
    CameraRuntime runtime(boolean withCamera) {
        if (withCamera) {
            shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        }
        CameraRuntime runtime = new CameraRuntime();
        runtime.executor = Runnable::run;
        runtime.context = context;
        return runtime;
    }

    @Test
    public void runtimeInitializesDirectlyOrThroughTheProviderChain() throws Exception {
        // With no camera, initialization fails with IllegalStateException both directly through
        // kind 0 and through the provider with kind 10.
        assertTrue(failure(Async.future(new DispatchCallback(runtime(false), 0, context))) instanceof IllegalStateException);
        assertTrue(failure(Async.future(new DispatchCallback(new lifecycle.CameraProviderImpl(), 10, runtime(false)))) instanceof IllegalStateException);
        CameraRuntime runtime = runtime(true);
        // With a camera, both paths succeed with null, and the runtime records camera id 0.
        assertNull(Async.future(new DispatchCallback(runtime, 0, context)).get());
        assertNull(Async.future(new DispatchCallback(new lifecycle.CameraProviderImpl(), 10, runtime)).get());
        assertArrayEquals(new String[] {"0"}, runtime.cameraIds);
    }

    @Test
    public void streamUpdateIsTaggedAndItsCancellationRemovesTheCallback() {
        SessionOutput output = new SessionOutput();
        Completer completer = new Completer();
        // Kind 11 with a null target tags the session output and returns a label built from the
        // completer's identity hash in hex.
        Object label = new DispatchCallback(null, 11, output).startOperation(completer);
        assertEquals("androidx.camera.video.VideoCapture.streamUpdate[0x" + Integer.toHexString(System.identityHashCode(completer)) + "]", label);
        // The tag value is the completer's hash code, stored under the key that forms the label's
        // prefix.
        assertEquals(completer.hashCode(), output.captureConfig.tagBundle.tags.get("androidx.camera.video.VideoCapture.streamUpdate"));
        // The first capture callback on the config is the stream callback holding this completer.
        video.StreamCallback callback = (video.StreamCallback) output.captureConfig.callbacks.get(0);
        assertSame(completer, callback.completer);
        // Cancelling the completer's future flags the callback as cancelled and removes it from
        // the config.
        completer.future.cancel(true);
        assertTrue(callback.cancelled.get() && output.captureConfig.callbacks.isEmpty());
    }

    @Test
    public void flashFocusAndZoomStartOnTheirExecutors() {
        FlashControl flash = new FlashControl();
        // The screen flash stub logs the listener it is given.
        flash.screenFlash = (expiration, listener) -> seen.add(listener);
        Completer flashed = new Completer();
        // Kind 15 defers the flash to the main looper, so nothing completes until that looper is
        // idled.
        new DispatchCallback(flash, 15, new AtomicReference<>()).startOperation(flashed);
        assertFalse(flashed.future.isDone());
        ShadowLooper.idleMainLooper();
        // After idling, the future is done and the flash was triggered exactly once.
        assertTrue(flashed.future.isDone() && seen.size() == 1);

        FocusControl focus = new FocusControl();
        // Focus work runs inline, so its failure is visible right after startOperation.
        focus.executor = Runnable::run;
        Completer focused = new Completer();
        // Kind 17 returns this label, and its future fails because no camera is active.
        assertEquals("startFocusAndMetering", new DispatchCallback(focus, 17, new MeteringAction()).startOperation(focused));
        assertEquals("Camera is not active.", failure(focused.future).getMessage());

        ZoomControl zoom = new ZoomControl();
        zoom.executor = new SerialExecutor(Runnable::run);
        Completer zoomed = new Completer();
        // Kind 19 with a 2x zoom fails the same way on a control with no active camera.
        new DispatchCallback(zoom, 19, new zoom.ZoomState(2f)).startOperation(zoomed);
        assertEquals("Camera is not active.", failure(zoomed.future).getMessage());
    }

    @Test
    public void jobCompletionCompletesTheFuture() throws Exception {
        jobs.JobImpl job = new jobs.JobImpl();
        // Kind 7 ties the future to the job: it stays pending until the job completes and then
        // yields null.
        ListenableFuture future = Async.future(new DispatchCallback(job, 7, "job"));
        assertFalse(future.isDone());
        job.complete(null);
        assertNull(future.get());
    }

    @Test
    public void metadataIsTracedOrDescribesThePlatform() {
        components.ComponentSpec spec = new components.ComponentSpec();
        spec.factory = query -> {
            throw new IllegalStateException("factory");
        };
        // Kind 2 runs the factory inside a trace section, and a throwing factory still propagates
        // its exception.
        assertThrows(IllegalStateException.class, () -> new DispatchCallback("label", 2, spec).resolveMetadata(null));
        // No section is left open after the exception.
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
        // Returning the innermost open section shows that the factory runs inside a section named
        // after the label.
        spec.factory = query -> ShadowTrace.getCurrentSections().peek();
        assertEquals("label", new DispatchCallback("label", 2, spec).resolveMetadata(null));

        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        List<String> versions = new ArrayList<>();
        // Each pass reads one library version, and the watch feature and installer name are set
        // after every pass. Kind 13 therefore gives an empty string on the first pass and watch on
        // the last.
        for (int kind : new int[] {13, 12, 11, 0, 13}) {
            info.InfoKind infoKind = new info.InfoKind();
            infoKind.kind = kind;
            versions.add(((platforminfo.LibraryVersion) new DispatchCallback("lib", 0, infoKind).resolveMetadata(type -> context)).version);
            packages.setSystemFeature("android.hardware.type.watch", true);
            context.getPackageManager().setInstallerPackageName(context.getPackageName(), "store app/1");
        }
        // Kind 12 gives the min SDK, kind 11 the target SDK, and kind 0 the installer name with
        // its space and slash turned into underscores.
        assertEquals(List.of("", String.valueOf(context.getApplicationInfo().minSdkVersion),
                String.valueOf(context.getApplicationInfo().targetSdkVersion), "store_app_1", "watch"), versions);
        // With SDK_INT forced to 23, kind 12 gives an empty version instead of the min SDK.
        org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 23);
        info.InfoKind minimum = new info.InfoKind();
        minimum.kind = 12;
        assertEquals("", ((platforminfo.LibraryVersion) new DispatchCallback("lib", 0, minimum).resolveMetadata(type -> context)).version);
    }

    @Test
    public void locationFailuresAreReported() {
        location.LocationServiceHandler handler = new location.LocationServiceHandler();
        api.ResolvableError resolvable = new api.ResolvableError();
        // Status code 6 is reported as a status error and 8502 as disabled location services; a
        // plain exception is reported as an unexpected error type.
        resolvable.status.statusCode = 6;
        new DispatchCallback(handler, 0, result).handleFailure(resolvable);
        resolvable.status.statusCode = 8502;
        new DispatchCallback(handler, 0, result).handleFailure(resolvable);
        new DispatchCallback(handler, 0, result).handleFailure(new Exception());
        assertEquals(List.of(Arrays.asList("SERVICE_STATUS_ERROR", "Could not resolve location request", null),
                Arrays.asList("SERVICE_STATUS_DISABLED", "Failed to get location. Location services disabled", null),
                Arrays.asList("SERVICE_STATUS_ERROR", "Unexpected error type received", null)), seen);
    }

    @Test
    public void taskResultsReachTheirReceivers() {
        plugin.MethodCall call = new plugin.MethodCall();
        call.method = "get";
        // For a get call, kind 3 is given one success and three kinds of failure.
        for (Object outcome : new Object[] {"value", new PluginError("code", "msg", "details"),
                new database.DatabaseError(-3, "denied"), new Exception("odd")}) {
            new DispatchCallback(result, 3, call).handleResult(task(outcome).task);
        }
        // Kind 5 passes a successful token straight through. A failure becomes an error whose
        // details map repeats the code and the message.
        new DispatchCallback(null, 5, result).handleResult(task("token").task);
        new DispatchCallback(null, 5, result).handleResult(task(new Exception("offline")).task);
        Intent intent = new Intent("open");
        // Kind 0 with an intent receiver delivers the intent once the task completes.
        new DispatchCallback((rpc.IntentReceiver) seen::add, 0, intent).handleResult(task(null).task);
        // A plugin error keeps its own code, message and details. A database error with code -3
        // maps to permission-denied, and any other exception becomes unknown with its message.
        assertEquals(List.of("value", Arrays.asList("code", "msg", "details"),
                Arrays.asList("permission-denied", "Client doesn't have permission to access the desired data.", null),
                Arrays.asList("unknown", "odd", null), "token",
                Arrays.asList("firebase_messaging", "offline", Map.of("code", "unknown", "message", "offline")), intent), seen);
    }

    @Test
    public void listenersForwardAndFailuresDeactivateTheRequest() {
        listeners.Listener listener = new listeners.Listener() { };
        // Kind 0 forwards the listener to both sinks, so seen receives it twice.
        new DispatchCallback((listeners.ListenerSink) seen::add, 0, (listeners.ListenerSink) seen::add).forwardListener(listener);
        requests.RequestState state = new requests.RequestState();
        // A failure report marks the request inactive and sends the function name and message as
        // an error with null details.
        new DispatchCallback(state, 0, new dispatch.TypedCallback(0, result)).reportFailure("fn", "broke");
        assertFalse(state.active);
        assertEquals(List.of(listener, listener, Arrays.asList("fn", "broke", null)), seen);
    }

    @Test
    public void pigeonRepliesAreDecoded() {
        ReplyValue value = new ReplyValue();
        ReplyCallback callback = new ReplyCallback() {
            public void success(ReplyValue reply) {
                seen.add(reply);
            }

            public void error(FlutterError error) {
                seen.add(error.code + ": " + error.getMessage() + " " + error.details);
            }
        };
        // Kind 6 decodes replies arriving on the api channel.
        DispatchCallback reply = new DispatchCallback(callback, 6, "api");
        // A one-element list is a success and a three-element list an error. A list holding null
        // becomes a null-value error, and a non-list becomes a channel connection error.
        for (Object answer : new Object[] {List.of(value), List.of("code", "msg", 1), Arrays.asList((Object) null), "no list"}) {
            reply.handleReply(answer);
        }
        assertEquals(List.of(value, "code: msg 1", "null-error: Flutter api returned null value for non-null return value. ",
                "channel-error: Unable to establish connection on channel: 'api'. "), seen);
    }
}
