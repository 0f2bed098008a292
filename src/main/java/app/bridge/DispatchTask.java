/*
 * Packs a target, a payload and an integer kind into one Runnable so that many unrelated deferred
 * actions can be posted to executors and handlers as a single task type. Kinds 0 to 3 run on the
 * main thread, finish a tracked capture request and forward its outcome to the photo request's app
 * executor. There, kinds 5 and 6 or a ResultTask hand it to the save callback. Other kinds
 * complete task sources and completers, notify observers, drive the input and output surfaces of
 * GL frame processors, and relay channel, upload and startup work. Each branch casts target and
 * payload to the types its kind expects, so a mismatched pair throws ClassCastException when run.
 */
package app.bridge;

import handlers.CloseCallback;
import handlers.SaveCallback;

import core.FutureRelay;
import core.ObserverWrapper;
import core.PooledSurface;
import core.ResultCallback;
import core.StateResult;

import maps.MapsCodec;
import maps.TilePoint;
import maps.TileProvider;

import media.EventRelay;
import media.RecordEvent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import androidx.profileinstaller.ProfileInstallerInitializer;

import com.google.android.gms.internal.measurement.K1_2;

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import state.UserState;

import camera.CameraUtil;
import camera.CaptureException;
import camera.FrameImage;
import camera.OutputEvent;
import camera.SaveResults;
import camera.SurfaceOrder;

import support.Guard;
import support.ValueConsumer;

import live.LiveValue;

import completers.Completer;
import completers.CompleterFuture;

import tasks.TaskSource;

import app.AppInstance;

import reporting.CrashCore;
import reporting.SettingsStore;

import text.TextLimits;

import database.DatabasePlugin;
import database.TransactionReply;

import channels.ByteMessenger;
import channels.CallChannel;

import tiles.TileSource;

import messaging.ReplyChannel;

import upload.Uploader;

import priority.Urgency;

import transport.SendContext;
import transport.SendRuntime;

import processing.FrameProcessor;
import processing.GlRenderer;
import processing.OutputTarget;
import processing.QueuedTask;
import processing.SurfaceReleaser;

import executors.SerialExecutor;
import executors.WrappedExecutor;

import gl.GlChecks;

import dual.DualFrameProcessor;
import dual.DualRenderer;
import dual.DualSurfaceReleaser;

import profile.Handlers;
import profile.InstallTask;

// Runs one of several small deferred actions, chosen by kind, on a target with a payload.
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run(); any value other than 0 to 28 falls to the default branch, which
     * treats target as an EventRelay.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * Arguments come in the order target, kind, payload, unlike the field order, as in the calls
     * new DispatchTask(failedPhoto, 6, exception) below.
     */
    public DispatchTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Kind 0 reports a capture failure; an aborted request is skipped, otherwise the
                // exception is re-posted as kind 6 on the app executor.
                TrackedRequest failedRequest = ((CaptureJob) target).callback;
                CameraUtil.checkMainThread();
                if (!failedRequest.aborted) {
                    // Throws with this message unless the capture future is already done, so a
                    // final result can never overtake the captured-image step.
                    Guard.checkState("onImageCaptured() must be called before onFinalResult()", failedRequest.capture.future.isDone());
                    failedRequest.markComplete();
                    CaptureException exception = (CaptureException) payload;
                    CameraUtil.checkMainThread();
                    PhotoRequest failedPhoto = failedRequest.photoRequest;
                    // Hops from the main thread to the caller's app executor, where kind 6 invokes
                    // the failure callback.
                    failedPhoto.appExecutor.execute(new DispatchTask(failedPhoto, 6, exception));
                }
                return;
            case 1:
                // Kind 1 delivers an in-memory image; ResultTask mode 0 hands it to the caller.
                TrackedRequest capturedRequest = ((CaptureJob) target).callback;
                CameraUtil.checkMainThread();
                if (capturedRequest.aborted) {
                    ((FrameImage) payload).close();
                } else {
                    Guard.checkState("onImageCaptured() must be called before onFinalResult()", capturedRequest.capture.future.isDone());
                    capturedRequest.markComplete();
                    PhotoRequest capturedPhoto = capturedRequest.photoRequest;
                    capturedPhoto.appExecutor.execute(new ResultTask(capturedPhoto, (FrameImage) payload, 0));
                }
                return;
            case 2:
                // Kind 2 delivers saved results, re-posted as kind 5 on the app executor.
                TrackedRequest savedRequest = ((CaptureJob) target).callback;
                CameraUtil.checkMainThread();
                if (!savedRequest.aborted) {
                    Guard.checkState("onImageCaptured() must be called before onFinalResult()", savedRequest.capture.future.isDone());
                    savedRequest.markComplete();
                    PhotoRequest savedPhoto = savedRequest.photoRequest;
                    savedPhoto.appExecutor.execute(new DispatchTask(savedPhoto, 5, (SaveResults) payload));
                }
                return;
            case 3:
                // Kind 3 forwards a preview bitmap with ResultTask mode 1; it neither checks the
                // future nor marks the request complete, so the final result can still follow.
                TrackedRequest previewRequest = ((CaptureJob) target).callback;
                CameraUtil.checkMainThread();
                if (!previewRequest.aborted) {
                    PhotoRequest previewPhoto = previewRequest.photoRequest;
                    previewPhoto.appExecutor.execute(new ResultTask(previewPhoto, (Bitmap) payload, 1));
                }
                return;
            case 4:
                ((CaptureQueue) target).inFlight.remove((TrackedRequest) payload);
                return;
            case 5:
                // Kind 5 reports success: the File in the options' t field supplies the absolute
                // path passed to the SaveCallback in s; the results are only null-checked.
                K1_2 saveOptions = ((PhotoRequest) target).outputOptions;
                Objects.requireNonNull(saveOptions);
                SaveResults results = (SaveResults) payload;
                Objects.requireNonNull(results);
                String savedPath = ((File) saveOptions.t).getAbsolutePath();
                ((SaveCallback) saveOptions.s).onSaved(savedPath);
                return;
            case 6:
                K1_2 errorOptions = ((PhotoRequest) target).outputOptions;
                // Kind 6 reports failure and throws when the photo request carries no output
                // options.
                if (errorOptions == null) {
                    throw new IllegalStateException("One and only one callback is allowed.");
                }
                ((SaveCallback) errorOptions.s).onFailure((CaptureException) payload);
                return;
            case 7:
                ResultCallback resultCallback = (ResultCallback) payload;
                FutureRelay relay = (FutureRelay) target;
                // Kind 7 passes the relay's current state value to the callback.
                resultCallback.onSuccess(relay.state.value);
                return;
            case 8:
                PooledSurface pooledSurface = (PooledSurface) target;
                String stackTrace = (String) payload;
                Objects.requireNonNull(pooledSurface);
                try {
                    // Kind 8 blocks the running thread until the surface's termination future
                    // completes.
                    pooledSurface.terminationFuture.get();
                    // Decrements the shared used count only after a normal termination; with 3
                    // used of 5 total it prints 2 and 5.
                    pooledSurface.printCounts(PooledSurface.usedCount.decrementAndGet(), PooledSurface.totalCount.get(), "Surface terminated");
                    return;
                } catch (Exception terminationError) {
                    // The payload holds the stack trace captured by the caller, logged together
                    // with the surface.
                    CameraUtil.logError("DeferrableSurface", "Unexpected surface termination for " + pooledSurface + "\nStack Trace:\n" + stackTrace);
                    // Reads closed and useCount under the surface's lock so the message shows a
                    // consistent pair.
                    synchronized (pooledSurface.lock) {
                        throw new IllegalArgumentException(String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.", pooledSurface, pooledSurface.closed, pooledSurface.useCount), terminationError);
                    }
                }
            case 9:
                ((LiveValue) ((K1_2) target).s).attach((ObserverWrapper) payload);
                return;
            case 10:
                // Kind 10 completes the completer with the LiveValue's current value; null means
                // nothing was ever set, so the completer fails instead.
                StateResult latest = (StateResult) ((LiveValue) ((K1_2) target).s).current();
                Completer completer = (Completer) payload;
                if (latest == null) {
                    completer.setException(new IllegalStateException("Observable has not yet been initialized with a value."));
                    return;
                } else {
                    completer.set(latest.value);
                    return;
                }
            case 11:
                ObserverWrapper wrapper = (ObserverWrapper) target;
                // Kind 11 forwards an update only while the wrapper is active; otherwise the
                // update is dropped.
                if (wrapper.active.get()) {
                    StateResult update = (StateResult) payload;
                    Objects.requireNonNull(update);
                    wrapper.observer.onChanged(update.value);
                    return;
                }
                return;
            case 12:
                String appName = (String) target;
                TaskSource deleteTask = (TaskSource) payload;
                try {
                    // Kind 12 looks the app up by name; a failing lookup fails the task.
                    AppInstance app = AppInstance.named(appName);
                    try {
                        // An IllegalStateException from remove() is swallowed, so the task still
                        // completes with a null result.
                        app.remove();
                    } catch (IllegalStateException ignored) {
                    }
                    deleteTask.setResult(null);
                } catch (Exception deleteError) {
                    deleteTask.setException(deleteError);
                }
                return;
            case 13:
                ((SettingsStore) target).put((String) payload, Boolean.FALSE);
                return;
            case 14:
                CrashCore crashCore = (CrashCore) target;
                String newUserId = (String) payload;
                UserState userState = crashCore.controller.userState;
                Objects.requireNonNull(userState);
                // The id is clipped with a limit of 1024 before comparing, so the stored form is
                // what later calls compare against.
                String clipped = TextLimits.clip(1024, newUserId);
                // Only a changed id is stored and handed on to the worker queue.
                synchronized (((AtomicMarkableReference) userState.userId)) {
                    String reference = (String) ((AtomicMarkableReference) userState.userId).getReference();
                    if (Objects.equals(clipped, reference)) {
                        return;
                    }
                    ((AtomicMarkableReference) userState.userId).set(clipped, true);
                }
                // Submitted outside the lock as SyncTask kind 6 on the disk queue.
                userState.workers.diskQueue.submit(new SyncTask(6, userState));
                return;
            case 15:
                TaskSource clearTask = (TaskSource) payload;
                DatabasePlugin databasePlugin = (DatabasePlugin) target;
                Objects.requireNonNull(databasePlugin);
                try {
                    // Kind 15 runs cleanup and completes the task with null, or with the thrown
                    // exception.
                    databasePlugin.cleanup();
                    clearTask.setResult(null);
                } catch (Exception clearError) {
                    clearTask.setException(clearError);
                }
                return;
            case 16:
                K1_2 handlerState = (K1_2) target;
                // Kind 16 invokes the transaction handler over the channel in t; the reply goes to
                // TransactionReply mode 0 with the same state.
                TransactionReply callback = new TransactionReply(0, handlerState);
                HashMap arguments = (HashMap) payload;
                ((CallChannel) handlerState.t).invoke("FirebaseDatabase#callTransactionHandler", arguments, callback);
                return;
            case 17:
                // Kind 17 runs the background callback for the intent, passing the latch along.
                FlutterFirebaseMessagingBackgroundService.flutterBackgroundExecutor.executeDartCallbackInBackgroundIsolate((Intent) target, (CountDownLatch) payload);
                return;
            case 18:
                ((Completer) target).set(null);
                ((CompleterFuture) payload).cancel(true);
                return;
            case 19:
                TileProvider tileProvider = (TileProvider) target;
                TileSource tileSource = tileProvider.tileSource;
                K1_2 tileCallbacks = (K1_2) tileSource.callbacks;
                // The suffix in the callbacks' t field makes the channel name unique per instance.
                String channelName = "dev.flutter.pigeon.google_maps_flutter_android.MapsCallbackApi.getTileOverlayTile" + ((String) tileCallbacks.t);
                // Sends overlay id, tile point and zoom as one list; the reply is handled by
                // DispatchCallback mode 6, which receives the channel name.
                new ReplyChannel((ByteMessenger) tileCallbacks.s, channelName, MapsCodec.INSTANCE, null).send(new ArrayList(Arrays.asList(tileSource.overlayId, (TilePoint) payload, tileProvider.zoom)), new DispatchCallback(tileProvider, 6, channelName));
                return;
            case 20:
                Uploader uploader = (Uploader) target;
                Objects.requireNonNull(uploader);
                try {
                    // Kind 20 reschedules the upload context at HIGHEST urgency with attempt value
                    // 1; any failure is ignored.
                    Urgency urgency = Urgency.HIGHEST;
                    SendContext sendContext = ((SendContext) uploader.holder.context).withPriority(urgency);
                    SendRuntime.getInstance().scheduler.schedule(sendContext, 1);
                } catch (Exception ignoredError) {
                }
                ((CountDownLatch) payload).countDown();
                return;
            case 21:
                ((FrameProcessor) target).queuedTasks.add((QueuedTask) payload);
                return;
            case 22:
                FrameProcessor processor = (FrameProcessor) target;
                OutputTarget output = (OutputTarget) payload;
                // Kind 22 gets the output surface on the GL executor; CloseCallback mode 2 handles
                // the output's close.
                Surface surface = output.obtainSurface(processor.glExecutor, new CloseCallback(processor, 2, output));
                processor.renderer.registerOutput(surface);
                // Recorded per output so the surface can later be found from its OutputTarget.
                processor.outputSurfaces.put(output, surface);
                return;
            case 23:
                FrameProcessor inputProcessor = (FrameProcessor) target;
                // Kind 23 counts a new input before setting it up.
                inputProcessor.inputCount++;
                GlRenderer renderer = inputProcessor.renderer;
                // Both checks require an initialized renderer and the renderer's GL thread.
                GlChecks.checkFlag(renderer.initialized, true);
                GlChecks.checkThread(renderer.glThread);
                // Bound to the renderer's texture id; the buffer size follows the requested
                // resolution, for example 1920 by 1080.
                SurfaceTexture surfaceTexture = new SurfaceTexture(renderer.textureId);
                SurfaceOrder order = (SurfaceOrder) payload;
                Size size = order.resolution;
                surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
                Surface inputSurface = new Surface(surfaceTexture);
                DispatchCallback infoListener = new DispatchCallback(inputProcessor, 8, order);
                SerialExecutor glExecutor = inputProcessor.glExecutor;
                // Resolution info updates arrive on the GL executor through DispatchCallback mode
                // 8.
                order.setInfoListener(glExecutor, infoListener);
                // SurfaceReleaser receives the texture and surface it must release when the
                // consumer is done.
                order.provideSurface(inputSurface, glExecutor, new SurfaceReleaser(inputProcessor, order, surfaceTexture, inputSurface));
                // The processor itself receives frame-available calls on its GL handler.
                surfaceTexture.setOnFrameAvailableListener(inputProcessor, inputProcessor.glHandler);
                return;
            case 24:
                OutputTarget closedOutput = (OutputTarget) target;
                Objects.requireNonNull(closedOutput);
                ((ValueConsumer) ((AtomicReference) payload).get()).accept(new OutputEvent(closedOutput));
                return;
            case 25:
                DualFrameProcessor dualProcessor = (DualFrameProcessor) target;
                // Kind 25 sets up one input of the dual processor, choosing texture by the primary
                // flag.
                dualProcessor.inputCount++;
                SurfaceOrder dualOrder = (SurfaceOrder) payload;
                DualRenderer dualRenderer = dualProcessor.renderer;
                GlChecks.checkFlag(dualRenderer.initialized, true);
                GlChecks.checkThread(dualRenderer.glThread);
                boolean primary = dualOrder.primary;
                SurfaceTexture dualTexture = new SurfaceTexture(primary ? dualRenderer.primaryTextureId : dualRenderer.secondaryTextureId);
                Size dualSize = dualOrder.resolution;
                dualTexture.setDefaultBufferSize(dualSize.getWidth(), dualSize.getHeight());
                Surface dualSurface = new Surface(dualTexture);
                dualOrder.provideSurface(dualSurface, dualProcessor.glExecutor, new DualSurfaceReleaser(dualProcessor, dualTexture, dualSurface));
                // Only the secondary texture gets a frame listener; the primary one is just
                // stored.
                if (primary) {
                    dualProcessor.primaryTexture = dualTexture;
                } else {
                    dualProcessor.secondaryTexture = dualTexture;
                    dualTexture.setOnFrameAvailableListener(dualProcessor, dualProcessor.glHandler);
                    return;
                }
                return;
            case 26:
                DualFrameProcessor outputProcessor = (DualFrameProcessor) target;
                OutputTarget dualOutput = (OutputTarget) payload;
                // Kind 26 mirrors kind 22 with CloseCallback mode 3.
                Surface dualOutputSurface = dualOutput.obtainSurface(outputProcessor.glExecutor, new CloseCallback(outputProcessor, 3, dualOutput));
                outputProcessor.renderer.registerOutput(dualOutputSurface);
                outputProcessor.outputSurfaces.put(dualOutput, dualOutputSurface);
                return;
            case 27:
                // Kind 27 only null-checks the initializer and uses the payload as the Context for
                // InstallTask mode 0.
                Objects.requireNonNull((ProfileInstallerInitializer) target);
                Handler handler;
                // From API 28 an async handler on the main looper is used; older versions get a
                // plain Handler.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    handler = Handlers.createAsync(Looper.getMainLooper());
                } else {
                    handler = new Handler(Looper.getMainLooper());
                }
                // Waits between 5 and 6 seconds before posting the task.
                Random random = new Random();
                // nextInt(1000) yields 0 to 999, so the delay ranges from 5000 to 5999 ms.
                handler.postDelayed(new InstallTask((Context) payload, 0), random.nextInt(1000) + 5000);
                return;
            case 28:
                Runnable runnable = (Runnable) payload;
                ((WrappedExecutor) target).execute(runnable);
                return;
            default:
                ((EventRelay) target).listener.accept((RecordEvent) payload);
                return;
        }
    }
}
