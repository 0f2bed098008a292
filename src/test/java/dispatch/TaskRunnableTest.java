package dispatch;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.view.Surface;

import app.AppInstance;
import audio.AudioInput;
import audio.AudioStream;
import audio.AudioStreamHolder;
import base.PendingSurface;
import callbacks.TaggedCallback;
import camera.MeteringAction;
import camera2.FlashControl;
import camera2.FocusControl;
import camerastate.FlashListener;
import cameraimpl.SessionOutput;
import capture.SessionStateForwarder;
import channel.ValueCodec;
import channels.ByteMessenger;
import completers.Completer;
import completers.CompleterFuture;
import control.CameraController;
import control.ZoomControl;
import control.ZoomRegion;
import coreplugin.AppMessage;
import crashlytics.CrashlyticsPlugin;
import encoder.EncodeFailure;
import encoder.EncoderCore;
import encoder.EncoderFrontend;
import encoder.EncoderListener;
import encoder.ObservableState;
import encoder.SurfaceInput;
import executors.SerialExecutor;
import gate.PathSelector;
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry;
import messaging.ObservableValue;
import messaging.ReplyChannel;
import monitor.RequestTracker;
import observers.EntryDispatcher;
import plugin.EventSink;
import plugin.SessionPlugin;
import recorder.VideoRecorder;
import session.CaptureGate;
import session.EncoderSession;
import tasks.TaskSource;
import video.StreamCallback;
import zoom.ZoomState;

import com.google.android.gms.internal.measurement.K1_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnableTest {
    final List<Object> seen = new ArrayList<>();

    static void run(Object target, Object payload, Object extra, int opcode) {
        new TaskRunnable(target, payload, extra, opcode).run();
    }

    static Throwable failure(CompleterFuture future) {
        try {
            future.get();
            return null;
        } catch (Exception e) {
            return e.getCause();
        }
    }

    static Throwable thrown(Runnable runnable) {
        try {
            runnable.run();
            return null;
        } catch (Throwable e) {
            return e;
        }
    }

    @Test
    public void providerIsAnnouncedOnceAndAlwaysIdentified() {
        ValueCodec codec = new ValueCodec();
        ByteMessenger messenger = new ByteMessenger();
        messenger.setMessageHandler("dev.flutter.pigeon.ProcessCameraProviderFlutterApi.create", message -> {
            seen.add(codec.decode(message));
            return codec.encode(new ArrayList<>());
        });
        ReplyChannel holder = new ReplyChannel(messenger, "holder", codec, null);
        holder.registry = new InstanceRegistry();
        CompleterFuture future = new CompleterFuture();
        future.set(new provider.ProviderInstance() { });
        List<Object> results = new ArrayList<>();
        ResultCallback callback = new ResultCallback() {
            public void success(Object result) {
                results.add(result);
            }

            public void error(Throwable error) {
                results.add(error);
            }
        };
        run(holder, future, callback, 0);
        run(holder, future, callback, 0);
        assertEquals(List.of(List.of(0L)), seen);
        assertEquals(List.of(0L, 0L), results);
        CompleterFuture failed = new CompleterFuture();
        failed.setException(new IllegalStateException("no provider"));
        run(holder, failed, callback, 0);
        assertEquals("no provider", ((Exception) results.get(2)).getCause().getMessage());
    }

    @Test
    public void observerIsSwapped() {
        ObservableValue value = new ObservableValue();
        K1_2 holder = new K1_2();
        holder.s = value;
        core.ValueObserver previous = v -> seen.add("old " + v);
        core.ValueObserver next = v -> seen.add("new " + v);
        value.e(previous);
        run(holder, previous, next, 1);
        value.setValue(1);
        assertEquals(List.of("new 1"), seen);
    }

    @Test
    public void appIsDescribedOrTheTaskFails() throws Exception {
        AppInstance app = new AppInstance("second", Map.of("apiKey", "key"), true);
        FlutterFirebasePluginRegistry.plugins.put("plugins.flutter.io/firebase_core", a -> Map.of("app", String.valueOf(a.name)));
        TaskSource source = new TaskSource();
        run(null, app, source, 2);
        AppMessage message = (AppMessage) source.task.getResult();
        assertEquals("second", message.name);
        assertEquals(Map.of("apiKey", "key"), message.options);
        assertTrue(message.dataCollectionEnabled);
        assertEquals(Map.of("plugins.flutter.io/firebase_core", Map.of("app", "second")), message.pluginConstants);
        TaskSource unnamed = new TaskSource();
        run(null, new AppInstance(null, Map.of(), false), unnamed, 2);
        assertEquals("Nonnull field \"name\" is null.", unnamed.task.getException().getMessage());
        app.remove();
        TaskSource deleted = new TaskSource();
        run(null, app, deleted, 2);
        assertTrue(deleted.task.getException() instanceof IllegalStateException);
    }

    @Test
    public void collectionFlagIsReportedForTheDefaultAppOnly() {
        CrashlyticsPlugin plugin = new CrashlyticsPlugin();
        AppInstance defaultApp = new AppInstance("[DEFAULT]", Map.of(), true);
        TaskSource source = new TaskSource();
        run(plugin, source, defaultApp, 3);
        assertEquals(Map.of("isCrashlyticsCollectionEnabled", true), source.task.getResult());
        plugin.collectionSetting = false;
        source = new TaskSource();
        run(plugin, source, defaultApp, 3);
        assertEquals(Map.of("isCrashlyticsCollectionEnabled", false), source.task.getResult());
        source = new TaskSource();
        run(plugin, source, new AppInstance("other", Map.of(), true), 3);
        assertEquals(Map.of(), source.task.getResult());
    }

    @Test
    public void autoInitFlagIsStoredAndReadBack() {
        TaskSource source = new TaskSource();
        run(null, Map.of("enabled", false), source, 4);
        assertEquals(Map.of("isAutoInitEnabled", false), source.task.getResult());
        source = new TaskSource();
        run(null, Map.of(), source, 4);
        assertTrue(source.task.getException() instanceof NullPointerException);
    }

    @Test
    public void gatesPickTheRunnableAndEntriesReachTheObserver() {
        CaptureGate gate = new CaptureGate();
        gate.enabled = true;
        run(gate, (Runnable) () -> seen.add("payload"), (Runnable) () -> seen.add("extra"), 5);
        run(new PathSelector(), (Runnable) () -> seen.add("payload"), (Runnable) () -> seen.add("extra"), 7);
        run(new EntryDispatcher(), (session.EntryObserver) (k, v) -> seen.add(k + "=" + v), new SimpleEntry<>("a", 1), 6);
        assertEquals(List.of("payload", "extra", "a=1"), seen);
    }

    static VideoRecorder recorder() {
        return new VideoRecorder(settings -> "encoder for " + settings, Runnable::run, new SerialExecutor(Runnable::run));
    }

    @Test
    public void newSurfaceRequestReplacesAnUnservicedOneAndIsConfigured() {
        VideoRecorder recorder = recorder();
        PendingSurface old = new PendingSurface();
        recorder.surfaceRequest = old;
        PendingSurface request = new PendingSurface();
        core.TimeSource time = new core.TimeSource() { };
        run(recorder, request, time, 8);
        assertTrue(old.cancelled);
        assertSame(request, recorder.surfaceRequest);
        assertSame(time, recorder.timeSource);
        assertTrue(request.isServiced());
        assertEquals(4, recorder.encoderSession.state);
        assertEquals("encoder for null", recorder.videoEncoder);
    }

    @Test
    public void encoderSessionIsOnlyMadeForANewUnservicedRequest() {
        VideoRecorder recorder = recorder();
        EncoderSession current = recorder.encoderSession;
        PendingSurface request = new PendingSurface();
        request.serviced = true;
        run(recorder.surfaceCallback, request, null, 9);
        assertSame(current, recorder.encoderSession);
        request.serviced = false;
        current.state = 4;
        current.surfaceRequest = request;
        run(recorder.surfaceCallback, request, null, 9);
        assertSame(current, recorder.encoderSession);
        current.state = 6;
        assertEquals("State UNKNOWN(6) is not handled",
                thrown(() -> run(recorder.surfaceCallback, request, null, 9)).getMessage());
        VideoRecorder failing = new VideoRecorder(settings -> {
            throw new IllegalArgumentException("no encoder");
        }, Runnable::run, new SerialExecutor(Runnable::run));
        run(failing.surfaceCallback, request, null, 9);
        assertEquals(2, failing.encoderSession.state);
        assertEquals("no encoder", failing.setupError.getMessage());
    }

    @Test
    public void surfaceUpdateCancellationRemovesTheEntryOnTheMainThreadOnly() throws Exception {
        SessionOutput output = new SessionOutput();
        AtomicBoolean cancelled = new AtomicBoolean();
        StreamCallback entry = new StreamCallback(cancelled, new Completer(), output);
        output.captureConfig.callbacks.add(entry);
        output.sessionCallbacks.add(entry);
        AtomicReference<Throwable> error = new AtomicReference<>();
        Thread other = new Thread(() -> error.set(thrown(() -> run(cancelled, output, entry, 10))));
        other.start();
        other.join();
        assertTrue(error.get() instanceof IllegalStateException);
        run(cancelled, output, entry, 10);
        assertTrue(cancelled.get());
        assertTrue(output.captureConfig.callbacks.isEmpty() && output.sessionCallbacks.isEmpty());
    }

    @Test
    public void audioCallbackIsTakenBeforeStartOnly() {
        AudioInput source = new AudioInput();
        SerialExecutor executor = new SerialExecutor(Runnable::run);
        TaggedCallback callback = new TaggedCallback(null, 18, null);
        run(source, executor, callback, 11);
        assertSame(callback, source.callback);
        assertSame(executor, source.callbackExecutor);
        source.state = 2;
        assertTrue(thrown(() -> run(source, null, null, 11)) instanceof AssertionError);
        source.state = 4;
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
        SerialExecutor executor = new SerialExecutor(Runnable::run);
        run(holder, callback, executor, 12);
        assertSame(callback, stream.streamCallback);
        assertSame(executor, stream.callbackExecutor);
        audio.RecordingCallback registered = stream.recordingCallback;
        run(holder, callback, executor, 12);
        assertSame(registered, stream.recordingCallback);
        stream.started.set(true);
        assertTrue(thrown(() -> run(holder, callback, executor, 12)) instanceof IllegalStateException);
        stream.started.set(false);
        stream.released.set(true);
        assertTrue(thrown(() -> run(holder, callback, executor, 12)) instanceof IllegalStateException);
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
                seen.add("error " + message);
            }
        };
        recording.Session stopped = plugin.session;
        run(Map.of("id1", 7, "id2", 8), plugin, (results.Reply) seen::add, 13);
        assertEquals(List.of(true, Map.of("id", 7, "type", 3), Map.of("id", 8, "type", 3)), seen);
        assertEquals(1, stopped.status.code);
        assertNotSame(stopped, plugin.session);
        seen.clear();
        run(Map.of(), plugin, (results.Reply) seen::add, 13);
        run(null, plugin, (results.Reply) seen::add, 13);
        plugin.session.status.code = 1;
        run(Map.of(), plugin, (results.Reply) seen::add, 13);
        assertEquals(List.of(true, false, false), seen);
        seen.clear();
        plugin.session = new recording.Session();
        run(Map.of("id1", "seven"), plugin, (results.Reply) seen::add, 13);
        assertEquals(true, seen.get(0));
        assertTrue(seen.get(1).toString().startsWith("error "));
        assertEquals(false, seen.get(2));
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
        new TaskRunnable(listener(), 1, "failed", cause).run();
        EncodeFailure failure = (EncodeFailure) seen.get(0);
        assertEquals("failed", failure.getMessage());
        assertSame(cause, failure.getCause());
    }

    static EncoderCore encoder(Object input) throws Exception {
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> { }));
        EncoderCore encoder = new EncoderCore();
        encoder.format = MediaFormat.createVideoFormat("video/avc", 64, 64);
        encoder.codec = MediaCodec.createEncoderByType("video/avc");
        encoder.codec.configure(encoder.format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.codec.start();
        encoder.input = input;
        return encoder;
    }

    @Test
    public void codecIsFlushedOrStoppedAndTheNextStateFollows() throws Exception {
        EncoderCore flushed = encoder(new SurfaceInput());
        flushed.state = 6;
        run(flushed, new ArrayList<>(List.of("buffer")), (Runnable) () -> seen.add("stopped"), 15);
        assertEquals(3, flushed.state);
        EncoderCore stopped = encoder(new Object());
        stopped.state = 5;
        run(stopped, new ArrayList<>(), (Runnable) () -> seen.add("stopped"), 15);
        assertEquals(2, stopped.state);
        EncoderCore quirky = encoder(new SurfaceInput());
        quirks.QuirkRegistry.instance.quirks.add(new androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk());
        quirky.state = 4;
        run(quirky, new ArrayList<>(), (Runnable) () -> seen.add("stopped"), 15);
        quirks.QuirkRegistry.instance.quirks.clear();
        assertFalse(quirky.flushed);
        assertEquals(1, quirky.state);
        EncoderCore released = encoder(new Object());
        released.state = 7;
        run(released, new ArrayList<>(), (Runnable) () -> seen.add("stopped"), 15);
        assertEquals(9, released.state);
        assertEquals(4, seen.size());
    }

    @Test
    public void observerGetsTheCurrentValue() {
        ObservableState state = new ObservableState();
        state.currentValue = "now";
        core.StateObserver observer = seen::add;
        run(state, observer, (java.util.concurrent.Executor) Runnable::run, 16);
        assertEquals(List.of("now"), seen);
        assertTrue(state.observers.containsKey(observer));
    }

    @Test
    public void encoderListenerIsToldUnlessInError() {
        EncoderFrontend frontend = new EncoderFrontend();
        frontend.encoder = new EncoderCore();
        run(frontend, (java.util.concurrent.Executor) Runnable::run, listener(), 17);
        run(frontend, (java.util.concurrent.Executor) r -> {
            throw new RejectedExecutionException();
        }, listener(), 17);
        frontend.encoder.state = 8;
        run(frontend, (java.util.concurrent.Executor) Runnable::run, listener(), 17);
        assertEquals(List.of("stopped"), seen);
    }

    @Test
    public void screenFlashIsShownForThreeSeconds() throws Exception {
        FlashControl control = new FlashControl();
        control.screenFlash = (expiration, flashListener) -> {
            seen.add(expiration);
            seen.add(flashListener);
        };
        FlashListener flashListener = () -> { };
        Completer completer = new Completer();
        long before = System.currentTimeMillis();
        run(control, new AtomicReference<>(flashListener), completer, 18);
        long expiration = (Long) seen.get(0);
        assertTrue(expiration >= before + 3000 && expiration <= System.currentTimeMillis() + 3000);
        assertSame(flashListener, seen.get(1));
        assertTrue(completer.future.isDone());
        assertNull(completer.future.get());
    }

    @Test
    public void focusAndMeteringStartsWithRectanglesAndTimers() throws Exception {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = org.robolectric.Shadows.shadowOf(characteristics);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 1);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 1);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB, 0);
        shadow.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[] {0, 1});
        FocusControl focus = new FocusControl();
        focus.cameraControl = new CameraController();
        focus.cameraControl.characteristics = characteristics;
        focus.cameraControl.zoomControl = new ZoomControl();
        focus.cameraControl.zoomControl.impl = new ZoomRegion();
        focus.cameraControl.zoomControl.impl.sensorRect = new Rect(0, 0, 4000, 3000);
        ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
        focus.scheduler = scheduler;
        MeteringAction action = new MeteringAction();
        action.afPoints = List.of(new PointF(0.5f, 0.5f), new PointF(0f, 0f));
        action.aePoints = List.of(new PointF(2f, 0f));
        action.awbPoints = List.of(new PointF(0.5f, 0.5f));
        action.autoCancelDuration = 0;

        Completer inactive = new Completer();
        run(focus, inactive, action, 19);
        assertEquals("Camera is not active.", failure(inactive.future).getMessage());

        focus.active = true;
        Completer earlier = new Completer();
        focus.focusCompleter = earlier;
        Completer completer = new Completer();
        run(focus, completer, action, 19);
        assertEquals("Cancelled by another startFocusAndMetering()", failure(earlier.future).getMessage());
        assertSame(completer, focus.focusCompleter);
        assertEquals(1, focus.afRects.length);
        assertEquals(new Rect(1775, 1275, 2225, 1725), focus.afRects[0].getRect());
        assertEquals(0, focus.aeRects.length + focus.awbRects.length);
        assertTrue(focus.afRequested && focus.afTriggered);
        assertEquals(1L, focus.sequenceId);
        assertTrue(focus.cameraControl.listeners.contains(focus.afListener));
        long delay = ((java.util.concurrent.ScheduledFuture<?>) focus.timeoutFuture).getDelay(TimeUnit.MILLISECONDS);
        assertTrue(delay > 4000 && delay <= 5000);
        assertNull(focus.autoCancelFuture);

        action.afPoints = List.of();
        action.awbPoints = List.of();
        Completer none = new Completer();
        run(focus, none, action, 19);
        assertTrue(failure(none.future) instanceof IllegalArgumentException);
        scheduler.shutdownNow();
    }

    @Test
    public void zoomIsAppliedOrResetWhenInactive() throws Exception {
        ZoomControl zoom = new ZoomControl();
        zoom.impl = new ZoomRegion();
        zoom.cameraControl = new CameraController();
        zoom.active = true;
        Completer applied = new Completer();
        run(zoom, applied, new ZoomState(2f), 20);
        assertEquals(2f, zoom.impl.ratio, 0f);
        assertEquals(1L, zoom.cameraControl.sessionUpdateId);
        assertTrue(applied.future.isDone() && failure(applied.future) == null);

        zoom.active = false;
        zoom.zoomState.setZoom(3f);
        zoom.published.e(seen::add);
        Completer reset = new Completer();
        run(zoom, reset, new ZoomState(2f), 20);
        assertEquals(1f, zoom.zoomState.ratio, 0f);
        assertEquals(1f, ((ZoomState) seen.get(0)).ratio, 0f);
        assertEquals("Camera is not active.", failure(reset.future).getMessage());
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
        Surface surface = new Surface(new android.graphics.SurfaceTexture(1));
        run(new SessionStateForwarder(callback), null, surface, 21);
        assertEquals(List.of(surface), seen);
    }

    @Test
    public void intentTaskCompletesEvenWhenHandlingThrows() {
        TaskSource source = new TaskSource();
        channels.IntentHandler handler = intent -> {
            throw new IllegalStateException("bad intent");
        };
        assertTrue(thrown(() -> run(handler, new Intent("open"), source, 22)) instanceof IllegalStateException);
        assertTrue(source.task.isSuccessful());
    }

    @Test
    public void finishedRequestIsUntracked() {
        RequestTracker tracker = new RequestTracker();
        CompleterFuture future = new CompleterFuture();
        tracker.pendingRequests.add(future);
        run(tracker, null, future, 23);
        assertTrue(tracker.pendingRequests.isEmpty());
    }
}
