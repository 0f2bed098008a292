/*
 * Robolectric tests for DispatchTask, a runnable built from a target, an integer kind and a
 * payload, whose run() picks its behaviour from the kind. Each test sets fields on plain target
 * objects directly and runs the task on the test thread through run(). Callbacks feed the shared
 * seen list, so its contents and order show what was delivered. Two tests go through
 * DispatchCallback and ProcessingConsumer instead, and their main-looper work is drained with
 * ShadowLooper before the checks.
 */
package app.bridge;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;
import camera.*;
import channel.ValueCodec;
import channels.*;
import completers.*;
import core.*;
import dual.*;
import executors.SerialExecutor;
import handlers.SaveCallback;
import processing.*;
import tasks.TaskSource;
import com.google.android.gms.internal.measurement.K1_2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;
import java.io.File;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskTest {
    /**
     * Collects, in arrival order, every value that wired callbacks hand back. JUnit makes a new
     * instance per test, so the list starts empty in each test.
     */
    final List<Object> seen = new ArrayList<>();
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs synchronously on the calling thread, so anything run() throws reaches the test and can
     * be checked with assertThrows.
     */
    static void run(Object target, int kind, Object payload) {
        new DispatchTask(target, kind, payload).run();
    }

    /**
     * Fills both fields of a K1_2; the tests use it wherever a target or option expects such a
     * pair.
     */
    static K1_2 pair(Object s, Object t) {
        K1_2 holder = new K1_2();
        holder.s = s;
        holder.t = t;
        return holder;
    }

    /**
     * The app executor runs callbacks inline, appCallback appends to seen, and the output options
     * pair a SaveCallback with /tmp/photo.jpg. A finished save therefore shows up in seen as that
     * path, and a failure as the exception.
     */
    CaptureJob job() {
        CaptureJob job = new CaptureJob();
        job.callback = new TrackedRequest();
        job.callback.photoRequest = new PhotoRequest();
        job.callback.photoRequest.appExecutor = Runnable::run;
        job.callback.photoRequest.appCallback = seen::add;
        job.callback.photoRequest.outputOptions = pair(new SaveCallback() {
            public void onSaved(String path) {
                seen.add(path);
            }

            public void onFailure(CaptureException exception) {
                seen.add(exception);
            }
        }, new File("/tmp/photo.jpg"));
        return job;
    }

    @Test
    public void finalResultsReachTheAppOnceCaptured() {
        CaptureJob job = job();
        CaptureException failure = new CaptureException("failed");
        // Kind 0 with a failure is rejected while the capture future is still unset.
        assertThrows(IllegalStateException.class, () -> run(job, 0, failure));
        Bitmap postview = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        FrameImage image = new FrameImage();
        // Kind 3 delivers the postview bitmap even before the capture future completes.
        run(job, 3, postview);
        // Completing the capture future lets kinds 1, 0 and 2 deliver the image, the failure and
        // the save result.
        job.callback.capture.set(null);
        run(job, 1, image);
        run(job, 0, failure);
        run(job, 2, new SaveResults());
        assertTrue(job.callback.complete);
        // The order shows each kind was delivered inline: postview, image, failure, then the saved
        // path from the output options.
        assertEquals(List.of(postview, image, failure, "/tmp/photo.jpg"), seen);
        job.callback.aborted = true;
        // Once the request is aborted, kind 1 closes the image instead of delivering it, and kind
        // 0 adds nothing, so seen stays at 4.
        run(job, 1, image);
        run(job, 0, failure);
        assertTrue(image.closed && seen.size() == 4);
        job.callback.photoRequest.outputOptions = null;
        // Kind 6 takes the PhotoRequest itself as target; with outputOptions null it fails with
        // this message.
        assertEquals("One and only one callback is allowed.",
                assertThrows(IllegalStateException.class, () -> run(job.callback.photoRequest, 6, failure)).getMessage());
    }

    @Test
    public void requestsRelaysAndExecutorsHandOn() {
        CaptureQueue queue = new CaptureQueue();
        TrackedRequest request = new TrackedRequest();
        queue.inFlight.add(request);
        // Kind 4 removes the request from the queue's in-flight list.
        run(queue, 4, request);
        FutureRelay relay = new FutureRelay();
        relay.state = new StateResult();
        relay.state.value = "state";
        // Kind 7 hands the relay's stored state value to the callback.
        run(relay, 7, (core.ResultCallback) seen::add);
        executors.WrappedExecutor wrapped = new executors.WrappedExecutor();
        wrapped.delegate = Runnable::run;
        // Kind 28 runs the runnable through the wrapped delegate, which is inline here.
        run(wrapped, 28, (Runnable) () -> seen.add("ran"));
        media.EventRelay events = new media.EventRelay();
        events.listener = seen::add;
        media.RecordEvent event = new media.RecordEvent();
        // Kind 99 forwards the record event to the relay's listener.
        run(events, 99, event);
        assertTrue(queue.inFlight.isEmpty());
        assertEquals(List.of("state", "ran", event), seen);
    }

    @Test
    public void surfaceTerminationLowersTheUsedCountOrThrows() {
        PooledSurface surface = new PooledSurface();
        // usedCount is static and shared by every PooledSurface, so it is set to 2 to make a
        // single decrement visible.
        PooledSurface.usedCount.set(2);
        surface.terminationFuture.set(null);
        // With the termination future completed normally, kind 8 lowers the shared count from 2 to
        // 1.
        run(surface, 8, "trace");
        assertEquals(1, PooledSurface.usedCount.get());
        PooledSurface failed = new PooledSurface();
        failed.useCount = 1;
        failed.terminationFuture.setException(new Exception("gone"));
        // An exceptional termination makes kind 8 throw, and the message reports the closed flag
        // and use count of 1.
        assertTrue(assertThrows(IllegalArgumentException.class, () -> run(failed, 8, "trace")).getMessage()
                .endsWith("[closed: false, use_count: 1] terminated with unexpected exception."));
    }

    @Test
    public void liveValueIsObservedAndFetched() throws Exception {
        live.LiveValue value = new live.LiveValue();
        K1_2 holder = pair(value, null);
        Completer none = new Completer();
        // Kind 10 on a value that has never been set completes the completer exceptionally.
        run(holder, 10, none);
        assertTrue(none.future.isCompletedExceptionally());
        ObserverWrapper wrapper = new ObserverWrapper();
        wrapper.observer = seen::add;
        // Kind 9 registers the wrapper as an observer of the live value.
        run(holder, 9, wrapper);
        StateResult result = new StateResult();
        result.value = 1;
        value.update(result);
        Completer latest = new Completer();
        run(holder, 10, latest);
        // With the wrapper inactive, the second update is not delivered, so seen keeps only the
        // first value.
        wrapper.active.set(false);
        value.update(result);
        // Kind 10 run after the first update completes with the value held at that moment, which
        // is 1.
        assertEquals(1, latest.future.get());
        assertEquals(List.of(1), seen);
    }

    @Test
    public void appSettingsUserAndDatabaseTasks() throws Exception {
        new app.AppInstance("gone", Map.of(), true);
        TaskSource deleted = new TaskSource();
        // The first kind 12 deletes the app named gone and succeeds; the second finds no such app
        // and fails with IllegalStateException.
        run("gone", 12, deleted);
        TaskSource unknown = new TaskSource();
        run("gone", 12, unknown);
        assertTrue(deleted.task.isSuccessful() && unknown.task.getException() instanceof IllegalStateException);

        reporting.SettingsStore settings = new reporting.SettingsStore(context, "settings");
        // Kind 13 stores false under the given key, so the default of true is not returned.
        run(settings, 13, "collection");
        assertFalse(settings.preferences.getBoolean("collection", true));

        reporting.CrashCore core = new reporting.CrashCore();
        state.UserState user = core.controller.userState = new state.UserState();
        user.store = settings;
        user.workers = new workers.WorkerPool();
        user.workers.diskQueue = Executors.newSingleThreadExecutor();
        // A 1100-character id and then a 1024-character id are set; the writes go through the disk
        // queue, not the calling thread.
        run(core, 14, "a".repeat(1100));
        run(core, 14, "a".repeat(1024));
        // The single-thread executor runs tasks in order, so waiting on an empty task guarantees
        // the queued writes have finished before the preferences are read.
        user.workers.diskQueue.submit(() -> { }).get();
        assertEquals("a".repeat(1024), settings.preferences.getString("user_id", null));
        // After the write, the user id is no longer marked as pending.
        assertFalse(user.userId.isMarked());

        database.DatabasePlugin.references.put("db", "reference");
        TaskSource cleared = new TaskSource();
        // Kind 15 clears the static reference map and completes the task successfully.
        run(new database.DatabasePlugin(), 15, cleared);
        assertTrue(cleared.task.isSuccessful() && database.DatabasePlugin.references.isEmpty());
    }

    @Test
    public void transactionBackgroundMessageAndCancellation() throws Exception {
        ValueCodec codec = new ValueCodec();
        ByteMessenger messenger = new ByteMessenger();
        // The handler replies with whatever it decoded, wrapped in a one-element list, so the
        // transaction future receives what kind 16 sent on the channel.
        messenger.setMessageHandler("database", message -> codec.encode(List.of(codec.decode(message))));
        Completer transaction = new Completer();
        run(pair(transaction, new CallChannel(messenger, "database")), 16, new HashMap<>(Map.of("key", 1)));
        assertEquals(List.of("FirebaseDatabase#callTransactionHandler", Map.of("key", 1)), transaction.future.get());

        io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.handler = seen::add;
        CountDownLatch latch = new CountDownLatch(1);
        Intent message = new Intent("message");
        // Kind 17 hands the intent to the background executor's handler and counts the latch down.
        run(message, 17, latch);
        assertEquals(0, latch.getCount());
        assertEquals(List.of(message), seen);

        Completer completer = new Completer();
        CompleterFuture pending = new CompleterFuture();
        // Kind 18 leaves the completer's future done and cancels the pending future.
        run(completer, 18, pending);
        assertTrue(completer.future.isDone() && pending.isCancelled());
    }

    @Test
    public void tileIsRequestedAndTheReplyReachesTheProvider() {
        ByteMessenger messenger = new ByteMessenger();
        String channel = "dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile.suffix";
        pigeon.ReplyValue tile = new pigeon.ReplyValue();
        messenger.setMessageHandler(channel, message -> {
            List<?> request = (List<?>) maps.MapsCodec.INSTANCE.decode(message);
            // Records the overlay id, the tile x and the zoom; the zoom of 3 arrives as the long
            // 3L.
            seen.addAll(List.of(request.get(0), ((maps.TilePoint) request.get(1)).x, request.get(2)));
            return maps.MapsCodec.INSTANCE.encode(List.of(tile));
        });
        maps.TileProvider provider = new maps.TileProvider();
        provider.zoom = 3;
        provider.tileSource = new tiles.TileSource();
        provider.tileSource.overlayId = "overlay";
        // The suffix is appended to the base channel name, which makes it match the handler
        // registered above.
        provider.tileSource.callbacks = pair(messenger, ".suffix");
        run(provider, 19, new maps.TilePoint(4, 5));
        assertEquals(List.of("overlay", 4, 3L), seen);
        assertNotNull(provider.tile);
        provider.tileSource.callbacks = pair(new ByteMessenger(), ".suffix");
        // A messenger with no handler for the channel yields an error with code channel-error, not
        // a tile.
        run(provider, 19, new maps.TilePoint(4, 5));
        assertEquals("channel-error", provider.error.code);
    }

    @Test
    public void uploadIsForcedAndTheLatchAlwaysCountsDown() {
        upload.Uploader uploader = new upload.Uploader();
        uploader.holder.context = new transport.SendContext("backend", priority.Urgency.DEFAULT);
        CountDownLatch latch = new CountDownLatch(2);
        run(uploader, 20, latch);
        uploader.holder.context = "not a context";
        // A holder context that is not a SendContext still lets the latch count down, so two runs
        // take it from 2 to 0.
        run(uploader, 20, latch);
        assertEquals(0, latch.getCount());
        List<transport.SendContext> scheduled = transport.SendRuntime.getInstance().scheduler.scheduled;
        // The send scheduled last runs at HIGHEST, although the context was created with DEFAULT.
        assertEquals(priority.Urgency.HIGHEST, scheduled.get(scheduled.size() - 1).priority);
    }

    FrameProcessor processor() {
        // The renderer is marked initialized, and the serial GL executor wraps an inline executor,
        // so GL work finishes before run() returns.
        FrameProcessor processor = new FrameProcessor();
        processor.renderer = new GlRenderer();
        processor.renderer.initialized.set(true);
        processor.glExecutor = new SerialExecutor(Runnable::run);
        processor.glHandler = new android.os.Handler(Looper.getMainLooper());
        return processor;
    }

    @Test
    public void snapshotIsQueuedAndTakenWithTheNextFrame() throws Exception {
        FrameProcessor processor = processor();
        capturestate.PipelineState state = new capturestate.PipelineState();
        state.holder = new holders.NodeHolder();
        state.holder.node = processor;
        cameraimpl.ImageCaptureCore core = new cameraimpl.ImageCaptureCore();
        core.pipelineHandle = new dispatch.TypedCallback(0, state);
        // DispatchCallback kind 9 reaches the processor through the core's pipeline handle and
        // returns a future for the picture.
        listenable.ListenableFuture picture = new DispatchCallback(core, 9, new ArrayList<>(List.of(new cameraimpl.CaptureConfig()))).apply(null);
        // The snapshot is queued with quality 100 and not taken until a frame arrives.
        assertEquals(100, processor.queuedTasks.get(0).quality);
        processor.onFrameAvailable(null);
        // The next frame takes the queued snapshot and completes the future with null.
        assertNull(picture.get(1, TimeUnit.SECONDS));
    }

    @Test
    public void outputsAreRegisteredUntilTheyAskToClose() {
        FrameProcessor processor = processor();
        OutputTarget output = new OutputTarget();
        output.surface = new Surface(new android.graphics.SurfaceTexture(2));
        // Kind 22 registers the output surface with the renderer.
        run(processor, 22, output);
        assertEquals(List.of(output.surface), processor.renderer.outputs);
        // Asking to close removes the surface from both the renderer and the processor's own map.
        output.requestClose();
        assertTrue(processor.renderer.outputs.isEmpty() && processor.outputSurfaces.isEmpty());

        DualFrameProcessor dual = new DualFrameProcessor();
        dual.renderer = new DualRenderer();
        dual.glExecutor = processor.glExecutor;
        // Kind 26 does the same for the dual processor, keyed by the output.
        run(dual, 26, output);
        assertEquals(output.surface, dual.outputSurfaces.get(output));
        output.requestClose();
        assertTrue(dual.renderer.outputs.isEmpty());
    }

    @Test
    public void inputSurfacesAreProvidedOnTheGlThread() {
        FrameProcessor processor = processor();
        SurfaceOrder order = new SurfaceOrder();
        order.resolution = new Size(64, 48);
        order.options.yuvAllowed = true;
        // glThread is unset, so the call is not on the GL thread and is rejected.
        assertThrows(IllegalStateException.class, () -> run(processor, 23, order));
        processor.renderer.glThread = Thread.currentThread();
        run(processor, 23, order);
        assertEquals(2, processor.inputCount);
        assertTrue(order.surface.isValid());
        CaptureRequestInfo info = new CaptureRequestInfo();
        info.yuvRequested = true;
        // yuvAllowed was set on the order, so a request for YUV switches the renderer's output
        // format.
        order.updateInfo(info);
        assertEquals(imaging.OutputFormat.YUV, processor.renderer.configuredFormat);
        order.close();
        // Closing the order releases one input, taking the count from 2 to 1.
        assertEquals(1, processor.inputCount);

        DualFrameProcessor dual = new DualFrameProcessor();
        dual.renderer = new DualRenderer();
        dual.renderer.initialized.set(true);
        dual.renderer.glThread = Thread.currentThread();
        dual.glExecutor = processor.glExecutor;
        order.primary = true;
        // The primary flag picks which texture the dual processor fills; two runs fill both.
        run(dual, 25, order);
        order.primary = false;
        run(dual, 25, order);
        assertEquals(2, dual.inputCount);
        assertNotNull(dual.primaryTexture);
        assertNotNull(dual.secondaryTexture);
    }

    @Test
    public void profileInstallIsPostedFiveToSixSecondsLater() {
        run(new androidx.profileinstaller.ProfileInstallerInitializer(), 27, context);
        // Nothing is written by 4999 ms, but it is by 5999 ms, so the install is posted between
        // 5000 and 5999 ms after kind 27 runs.
        ShadowLooper.idleMainLooper(4999, TimeUnit.MILLISECONDS);
        assertFalse(context.getSharedPreferences("profileinstaller", 0).contains("installed"));
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertTrue(context.getSharedPreferences("profileinstaller", 0).contains("installed"));
    }

    @Test
    public void packetsGoToTheNodeUnlessAborted() {
        ImageNode node = new ImageNode();
        node.executor = Runnable::run;
        InputPacket packet = new InputPacket();
        packet.job = job();
        packet.job.callback.capture.set(null);
        packet.image = new FrameImage();
        packet.image.bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Kind 1 delivers the image's bitmap and kind 0 the image itself, and delivery is posted
        // to the main looper.
        new ProcessingConsumer(node, 1).accept(packet);
        new ProcessingConsumer(node, 0).accept(packet);
        // The looper must be drained for posted deliveries to reach seen.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(packet.image.bitmap, packet.image), seen);
        packet.job.callback.aborted = true;
        new ProcessingConsumer(node, 0).accept(packet);
        new ProcessingConsumer(node, 1).accept(packet);
        ShadowLooper.idleMainLooper();
        // After the abort, neither kind delivers anything and the image is closed.
        assertTrue(packet.image.closed && seen.size() == 2);
    }
}
