/*
 * Robolectric tests for TaskRunnable, which is built from a target, a payload, an extra value and
 * an opcode, and whose run() selects the work by opcode. Each test wires plain objects by setting
 * their fields and runs the task synchronously on the test thread. Callbacks add to the shared
 * seen list, and completer futures and TaskSource tasks carry results and failures for the checks.
 * One test uses a second constructor whose arguments come in a different order.
 */
package dispatch;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.hardware.camera2.*;
import android.media.*;
import android.view.Surface;
import app.AppInstance;
import audio.*;
import base.PendingSurface;
import camera.MeteringAction;
import camera2.*;
import cameraimpl.SessionOutput;
import channel.ValueCodec;
import channels.ByteMessenger;
import completers.*;
import control.*;
import coreplugin.AppMessage;
import crashlytics.CrashlyticsPlugin;
import encoder.*;
import executors.SerialExecutor;
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry;
import messaging.*;
import plugin.*;
import recorder.VideoRecorder;
import tasks.TaskSource;
import zoom.ZoomState;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.*;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnableTest {
    final List<Object> seen = new ArrayList<>();
    /**
     * Runs each command inline, so callbacks given this executor have finished by the time run()
     * returns.
     */
    final Executor direct = Runnable::run;

    /**
     * The opcode comes last here, unlike in DispatchTask.
     */
    static void run(Object target, Object payload, Object extra, int opcode) {
        new TaskRunnable(target, payload, extra, opcode).run();
    }

    static Throwable failure(Completer completer) {
        // Unwraps the cause of the failed future; if the future succeeds instead, assertThrows
        // fails the test.
        return assertThrows(ExecutionException.class, completer.future::get).getCause();
    }

    @Test
    public void providerIsAnnouncedOnceAndAlwaysIdentified() {
        ValueCodec codec = new ValueCodec();
        ByteMessenger messenger = new ByteMessenger();
        // Records each create announcement and replies with an empty list.
        messenger.setMessageHandler("dev.flutter.pigeon.ProcessCameraProviderFlutterApi.create", message -> {
            seen.add(codec.decode(message));
            return codec.encode(List.of());
        });
        ReplyChannel holder = new ReplyChannel(messenger, "holder", codec, null);
        holder.registry = new InstanceRegistry();
        Completer provider = new Completer();
        provider.set(new provider.ProviderInstance() { });
        List<Object> results = new ArrayList<>();
        ResultCallback callback = new ResultCallback() {
            public void success(Object result) {
                results.add(result);
            }

            public void error(Throwable error) {
                results.add(error.getCause().getMessage());
            }
        };
        run(holder, provider.future, callback, 0);
        // Running twice with the same provider announces it only once but reports identifier 0 to
        // the callback both times.
        run(holder, provider.future, callback, 0);
        Completer failed = new Completer();
        failed.setException(new IllegalStateException("no provider"));
        // A failed provider future goes to the callback's error path, which records the cause's
        // message.
        run(holder, failed.future, callback, 0);
        assertEquals(List.of(List.of(0L)), seen);
        assertEquals(List.of(0L, 0L, "no provider"), results);
    }

    @Test
    public void observerIsSwapped() {
        ObservableValue value = new ObservableValue();
        com.google.android.gms.internal.measurement.K1_2 holder = new com.google.android.gms.internal.measurement.K1_2();
        holder.s = value;
        core.ValueObserver previous = v -> seen.add("old");
        value.observeForever(previous);
        // Opcode 1 removes the previous observer and adds the new one, so setValue reaches only
        // the new observer.
        run(holder, previous, (core.ValueObserver) seen::add, 1);
        value.setValue(1);
        assertEquals(List.of(1), seen);
    }

    @Test
    public void appIsDescribedOrTheTaskFails() {
        AppInstance app = new AppInstance("second", Map.of("apiKey", "key"), true);
        FlutterFirebasePluginRegistry.plugins.put("firebase_core", a -> String.valueOf(a.name));
        TaskSource source = new TaskSource();
        // Opcode 2 describes the app as an AppMessage and collects each registered plugin's
        // constants under its plugin name.
        run(null, app, source, 2);
        AppMessage message = (AppMessage) source.task.getResult();
        assertEquals("second", message.name);
        assertEquals(Map.of("apiKey", "key"), message.options);
        assertTrue(message.dataCollectionEnabled);
        assertEquals(Map.of("firebase_core", "second"), message.pluginConstants);
        run(null, new AppInstance(null, Map.of(), false), source = new TaskSource(), 2);
        // An app without a name fails the task with this message.
        assertEquals("Nonnull field \"name\" is null.", source.task.getException().getMessage());
        app.remove();
        run(null, app, source = new TaskSource(), 2);
        // Once the app has been removed, describing it fails with IllegalStateException.
        assertTrue(source.task.getException() instanceof IllegalStateException);
    }

    @Test
    public void collectionFlagIsReportedForTheDefaultAppOnly() {
        CrashlyticsPlugin plugin = new CrashlyticsPlugin();
        AppInstance defaultApp = new AppInstance("[DEFAULT]", Map.of(), true);
        TaskSource source = new TaskSource();
        // Opcode 3 reports the collection flag for the default app; with no setting on the plugin
        // it is reported as true.
        run(plugin, source, defaultApp, 3);
        assertEquals(Map.of("isCrashlyticsCollectionEnabled", true), source.task.getResult());
        plugin.collectionSetting = false;
        run(plugin, source = new TaskSource(), defaultApp, 3);
        assertEquals(Map.of("isCrashlyticsCollectionEnabled", false), source.task.getResult());
        // Any app other than the default gets an empty map.
        run(plugin, source = new TaskSource(), new AppInstance("other", Map.of(), true), 3);
        assertEquals(Map.of(), source.task.getResult());
    }

    @Test
    public void autoInitFlagIsStoredAndReadBack() {
        TaskSource source = new TaskSource();
        // Opcode 4 stores the enabled flag and reports it back under isAutoInitEnabled.
        run(null, Map.of("enabled", false), source, 4);
        assertEquals(Map.of("isAutoInitEnabled", false), source.task.getResult());
        run(null, Map.of(), source = new TaskSource(), 4);
        // Without an enabled entry, the task fails with NullPointerException.
        assertTrue(source.task.getException() instanceof NullPointerException);
    }

    @Test
    public void gatesPickTheRunnableAndEntriesReachTheObserver() {
        Runnable payload = () -> seen.add("payload");
        Runnable extra = () -> seen.add("extra");
        session.CaptureGate gate = new session.CaptureGate();
        gate.enabled = true;
        // An enabled gate runs the payload runnable.
        run(gate, payload, extra, 5);
        // The path selector runs the extra runnable.
        run(new gate.PathSelector(), payload, extra, 7);
        // Opcode 6 passes the entry's key and value to the observer.
        run(new observers.EntryDispatcher(), (session.EntryObserver) (k, v) -> seen.add(k + "=" + v), Map.entry("a", 1), 6);
        assertEquals(List.of("payload", "extra", "a=1"), seen);
    }

    static VideoRecorder recorder(java.util.function.Function<Object, Object> encoders) {
        // The function builds the encoder from settings; both executors run inline, so recorder
        // work is finished when run() returns.
        return new VideoRecorder(encoders, Runnable::run, new SerialExecutor(Runnable::run));
    }

    @Test
    public void newSurfaceRequestReplacesAnUnservicedOneAndIsConfigured() {
        VideoRecorder recorder = recorder(settings -> "encoder");
        PendingSurface old = new PendingSurface();
        recorder.surfaceRequest = old;
        PendingSurface request = new PendingSurface();
        core.TimeSource time = new core.TimeSource() { };
        // Opcode 8 cancels the earlier unserviced request and services the new one. It also keeps
        // the time source and configures an encoder session that ends in state 4.
        run(recorder, request, time, 8);
        assertTrue(old.cancelled && request.isServiced());
        assertSame(request, recorder.surfaceRequest);
        assertSame(time, recorder.timeSource);
        assertEquals(4, recorder.encoderSession.state);
        assertEquals("encoder", recorder.videoEncoder);
    }

    @Test
    public void encoderSessionIsOnlyMadeForANewUnservicedRequest() {
        VideoRecorder recorder = recorder(settings -> "encoder");
        session.EncoderSession current = recorder.encoderSession;
        PendingSurface request = new PendingSurface();
        request.serviced = true;
        // A serviced request is passed over; this run and the next both leave the current encoder
        // session in place.
        run(recorder.surfaceCallback, request, null, 9);
        request.serviced = false;
        current.state = 4;
        current.surfaceRequest = request;
        // A session in state 4 already holding this request is also kept.
        run(recorder.surfaceCallback, request, null, 9);
        assertSame(current, recorder.encoderSession);
        current.state = 6;
        assertEquals("State UNKNOWN(6) is not handled",
                assertThrows(IllegalStateException.class, () -> run(recorder.surfaceCallback, request, null, 9)).getMessage());
        VideoRecorder failing = recorder(settings -> {
            throw new IllegalArgumentException("no encoder");
        });
        // When the encoder factory throws, the new session ends in state 2 and the recorder keeps
        // the exception as its setup error.
        run(failing.surfaceCallback, request, null, 9);
        assertEquals(2, failing.encoderSession.state);
        assertEquals("no encoder", failing.setupError.getMessage());
    }

    @Test
    public void surfaceUpdateCancellationRemovesTheEntryOnTheMainThreadOnly() throws Exception {
        SessionOutput output = new SessionOutput();
        AtomicBoolean cancelled = new AtomicBoolean();
        video.StreamCallback entry = new video.StreamCallback(cancelled, new Completer(), output);
        output.captureConfig.callbacks.add(entry);
        output.sessionCallbacks.add(entry);
        Executors.newSingleThreadExecutor().submit(() -> assertThrows(IllegalStateException.class,
                () -> run(cancelled, output, entry, 10))).get();
        // On the test thread, which is Robolectric's main thread, it sets the flag and removes the
        // entry from both callback lists.
        run(cancelled, output, entry, 10);
        assertTrue(cancelled.get());
        assertTrue(output.captureConfig.callbacks.isEmpty() && output.sessionCallbacks.isEmpty());
    }

    @Test
    public void audioCallbackIsTakenBeforeStartOnly() {
        AudioInput source = new AudioInput();
        SerialExecutor executor = new SerialExecutor(direct);
        callbacks.TaggedCallback callback = new callbacks.TaggedCallback(null, 18, null);
        // Opcode 11 stores the callback and its executor while the input has not started.
        run(source, executor, callback, 11);
        assertSame(callback, source.callback);
        assertSame(executor, source.callbackExecutor);
        source.state = 2;
        // In state 2 the call fails an assertion.
        assertThrows(AssertionError.class, () -> run(source, null, null, 11));
        source.state = 4;
        // In state 4 the call returns without replacing the stored callback.
        run(source, null, null, 11);
        assertSame(callback, source.callback);
    }

    @Test
    public void audioStreamCallbackIsSetAndRecordingCallbackRegisteredOnce() {
        AudioStream stream = new AudioStream();
        stream.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 4096);
        AudioStreamHolder holder = new AudioStreamHolder();
        holder.stream = stream;
        stream.StreamCallback callback = seen::add;
        SerialExecutor executor = new SerialExecutor(direct);
        // Opcode 12 stores the callback and executor and registers a recording callback on the
        // AudioRecord.
        run(holder, callback, executor, 12);
        RecordingCallback registered = stream.recordingCallback;
        run(holder, callback, executor, 12);
        assertSame(callback, stream.streamCallback);
        assertSame(executor, stream.callbackExecutor);
        // A second run reuses the registered recording callback instead of registering another.
        assertSame(registered, stream.recordingCallback);
        stream.started.set(true);
        // Both a started stream and a released one reject the call.
        assertThrows(IllegalStateException.class, () -> run(holder, callback, executor, 12));
        stream.started.set(false);
        stream.released.set(true);
        assertThrows(IllegalStateException.class, () -> run(holder, callback, executor, 12));
    }

    @Test
    public void sessionIsStoppedAndEventsPosted() {
        SessionPlugin plugin = new SessionPlugin();
        plugin.activity = Robolectric.setupActivity(Activity.class);
        plugin.channel = new EventSink() {
            public void success(Object event) {
                seen.add(event);
            }

            public void sendError(String message) {
                seen.add("error");
            }
        };
        results.Reply reply = seen::add;
        recording.Session stopped = plugin.session;
        // Opcode 13 reads integer ids from the payload, replies true, posts an event of type 3 for
        // each id, stops the session and replaces it.
        run(Map.of("id1", 7, "id2", 8), plugin, reply, 13);
        assertEquals(List.of(true, Map.of("id", 7, "type", 3), Map.of("id", 8, "type", 3)), seen);
        assertEquals(1, stopped.status.code);
        assertNotSame(stopped, plugin.session);
        run(Map.of("id1", "seven"), plugin, reply, 13);
        run(null, plugin, reply, 13);
        plugin.session.status.code = 1;
        run(Map.of(), plugin, reply, 13);
        // A non-integer id, a null payload and a session already at status code 1 together add
        // true, "error", false, false after the first three entries.
        assertEquals(List.of(true, "error", false, false), seen.subList(3, seen.size()));
    }

    EncoderListener listener() {
        return new EncoderListener() {
            public void onStopped() {
                seen.add("stopped");
            }

            public void onFailure(EncodeFailure failure) {
                seen.add(failure);
            }
        };
    }

    @Test
    public void encoderFailureReachesTheListener() {
        Exception cause = new Exception("codec");
        // This constructor takes the listener, an opcode of 1, a message and a cause, and reports
        // an EncodeFailure that carries both.
        new TaskRunnable(listener(), 1, "failed", cause).run();
        EncodeFailure failure = (EncodeFailure) seen.get(0);
        assertEquals("failed", failure.getMessage());
        assertSame(cause, failure.getCause());
    }

    static EncoderCore encoder(Object input, int state) throws Exception {
        // Registers a 64×64 AVC encoder with the shadow codec, which makes createEncoderByType
        // succeed under Robolectric.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> { }));
        EncoderCore encoder = new EncoderCore();
        encoder.format = MediaFormat.createVideoFormat("video/avc", 64, 64);
        encoder.codec = MediaCodec.createEncoderByType("video/avc");
        encoder.codec.configure(encoder.format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.codec.start();
        encoder.input = input;
        encoder.state = state;
        return encoder;
    }

    @Test
    public void codecIsFlushedOrStoppedAndTheNextStateFollows() throws Exception {
        Runnable onStopped = () -> seen.add("stopped");
        EncoderCore flushed = encoder(new SurfaceInput(), 6);
        // Opcode 15 moves a flushing encoder with surface input from state 6 to 3.
        run(flushed, new ArrayList<>(List.of("buffer")), onStopped, 15);
        assertEquals(3, flushed.state);
        EncoderCore stopped = encoder(new Object(), 5);
        // From state 5 with a non-surface input, it goes to state 2.
        run(stopped, new ArrayList<>(), onStopped, 15);
        assertEquals(2, stopped.state);
        EncoderCore quirky = encoder(new SurfaceInput(), 4);
        quirks.QuirkRegistry.instance.quirks.add(new androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk());
        // With this quirk present, the codec is not flushed and the encoder goes from state 4 to
        // 1.
        run(quirky, new ArrayList<>(), onStopped, 15);
        // The quirk registry is a static instance, so it is cleared at once to keep the quirk out
        // of other tests.
        quirks.QuirkRegistry.instance.quirks.clear();
        assertFalse(quirky.flushed);
        assertEquals(1, quirky.state);
        EncoderCore released = encoder(new Object(), 7);
        // From state 7, the encoder ends in state 9.
        run(released, new ArrayList<>(), onStopped, 15);
        assertEquals(9, released.state);
        assertEquals(4, seen.size());
    }

    @Test
    public void observerGetsTheCurrentValue() {
        ObservableState state = new ObservableState();
        state.currentValue = "now";
        core.StateObserver observer = seen::add;
        // Opcode 16 hands the current value to the new observer at once and keeps the executor it
        // was registered with.
        run(state, observer, direct, 16);
        assertEquals(List.of("now"), seen);
        assertSame(direct, state.observers.get(observer));
    }

    @Test
    public void encoderListenerIsToldUnlessInError() {
        EncoderFrontend frontend = new EncoderFrontend();
        frontend.encoder = new EncoderCore();
        run(frontend, direct, listener(), 17);
        // An executor that rejects the command adds nothing to seen, and run() still does not
        // throw.
        run(frontend, (Executor) r -> {
            throw new RejectedExecutionException();
        }, listener(), 17);
        // In state 8 the listener is not told, so only the first run's stopped is seen.
        frontend.encoder.state = 8;
        run(frontend, direct, listener(), 17);
        assertEquals(List.of("stopped"), seen);
    }

    @Test
    public void screenFlashIsShownForThreeSeconds() throws Exception {
        FlashControl control = new FlashControl();
        control.screenFlash = (expiration, flashListener) -> seen.add(expiration - System.currentTimeMillis());
        Completer completer = new Completer();
        run(control, new AtomicReference<>(), completer, 18);
        // The flash expires about 3000 ms after the call; the lower bound of 2900 allows for time
        // spent before the check.
        assertTrue((Long) seen.get(0) > 2900 && (Long) seen.get(0) <= 3000);
        assertTrue(completer.future.isDone());
        assertNull(completer.future.get());
    }

    @Test
    public void focusAndMeteringStartsWithRectanglesAndTimers() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadows.shadowOf(characteristics);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB, 0);
        FocusControl focus = new FocusControl();
        focus.cameraControl = new CameraController();
        focus.cameraControl.characteristics = characteristics;
        focus.cameraControl.zoomControl = new ZoomControl();
        focus.cameraControl.zoomControl.impl = new ZoomRegion();
        focus.cameraControl.zoomControl.impl.sensorRect = new Rect(0, 0, 4000, 3000);
        focus.scheduler = Executors.newSingleThreadScheduledExecutor();
        MeteringAction action = new MeteringAction();
        action.afPoints = List.of(new PointF(0.5f, 0.5f), new PointF(0f, 0f));
        action.aePoints = List.of(new PointF(2f, 0f));
        action.awbPoints = List.of(new PointF(0.5f, 0.5f));
        Completer inactive = new Completer();
        // While the camera is inactive, opcode 19 fails the completer.
        run(focus, inactive, action, 19);
        assertEquals("Camera is not active.", failure(inactive).getMessage());

        focus.active = true;
        Completer earlier = new Completer();
        focus.focusCompleter = earlier;
        Completer completer = new Completer();
        // A new request fails the earlier completer and takes its place.
        run(focus, completer, action, 19);
        assertEquals("Cancelled by another startFocusAndMetering()", failure(earlier).getMessage());
        assertSame(completer, focus.focusCompleter);
        assertEquals(1, focus.afRects.length);
        // Only one AF region is allowed, so only the point at (0.5, 0.5) is used. On the 4000×3000
        // sensor this gives a 450×450 rectangle centred on (2000, 1500).
        assertEquals(new Rect(1775, 1275, 2225, 1725), focus.afRects[0].getRect());
        // The AE point lies outside the 0..1 range and AWB allows zero regions, so both arrays are
        // empty.
        assertEquals(0, focus.aeRects.length + focus.awbRects.length);
        assertTrue(focus.afRequested && focus.afTriggered);
        assertTrue(focus.cameraControl.listeners.contains(focus.afListener));
        long delay = ((ScheduledFuture<?>) focus.timeoutFuture).getDelay(TimeUnit.MILLISECONDS);
        // The focus timeout is scheduled between 4000 and 5000 ms ahead, and no auto-cancel is
        // scheduled.
        assertTrue(delay > 4000 && delay <= 5000);
        assertNull(focus.autoCancelFuture);

        action.afPoints = List.of();
        action.awbPoints = List.of();
        Completer none = new Completer();
        run(focus, none, action, 19);
        // With no usable point in any list, the request fails with IllegalArgumentException.
        assertTrue(failure(none) instanceof IllegalArgumentException);
        // Stops the scheduler thread that the timeout was scheduled on.
        focus.scheduler.shutdownNow();
    }

    @Test
    public void zoomIsAppliedOrResetWhenInactive() {
        ZoomControl zoom = new ZoomControl();
        zoom.impl = new ZoomRegion();
        zoom.cameraControl = new CameraController();
        zoom.active = true;
        Completer applied = new Completer();
        run(zoom, applied, new ZoomState(2f), 20);
        assertEquals(2f, zoom.impl.ratio, 0f);
        // An active camera applies the ratio, bumps the session update id to 1 and completes the
        // completer normally.
        assertEquals(1L, zoom.cameraControl.sessionUpdateId);
        assertTrue(applied.future.isDone() && !applied.future.isCompletedExceptionally());

        zoom.active = false;
        zoom.zoomState.setZoom(3f);
        zoom.published.observeForever(seen::add);
        Completer reset = new Completer();
        // When inactive, opcode 20 resets the zoom to 1 and publishes that state to observers
        // before failing the completer.
        run(zoom, reset, new ZoomState(2f), 20);
        assertEquals(1f, zoom.zoomState.ratio, 0f);
        assertEquals(1f, ((ZoomState) seen.get(0)).ratio, 0f);
        assertEquals("Camera is not active.", failure(reset).getMessage());
    }

    @Test
    public void surfacePreparedIsForwarded() {
        CameraCaptureSession.StateCallback callback = new CameraCaptureSession.StateCallback() {
            public void onConfigured(CameraCaptureSession session) { }

            public void onConfigureFailed(CameraCaptureSession session) { }

            public void onSurfacePrepared(CameraCaptureSession session, Surface surface) {
                seen.add(surface);
            }
        };
        Surface surface = new Surface(new SurfaceTexture(1));
        // Opcode 21 forwards onSurfacePrepared with the given surface; the session argument is
        // null here.
        run(new capture.SessionStateForwarder(callback), null, surface, 21);
        assertEquals(List.of(surface), seen);
    }

    @Test
    public void intentTaskCompletesEvenWhenHandlingThrows() {
        TaskSource source = new TaskSource();
        channels.IntentHandler handler = intent -> {
            throw new IllegalStateException("bad intent");
        };
        // The handler's exception reaches the caller, yet the task has already completed
        // successfully.
        assertThrows(IllegalStateException.class, () -> run(handler, new Intent("open"), source, 22));
        assertTrue(source.task.isSuccessful());
    }

    @Test
    public void finishedRequestIsUntracked() {
        monitor.RequestTracker tracker = new monitor.RequestTracker();
        CompleterFuture future = new CompleterFuture();
        tracker.pendingRequests.add(future);
        // Opcode 23 removes the finished future from the tracker's pending set.
        run(tracker, null, future, 23);
        assertTrue(tracker.pendingRequests.isEmpty());
    }
}
