/*
 * A single callback class implements many framework listener and future interfaces, so one object
 * can be registered wherever any of them is expected. The final `type` picks a branch inside each
 * switching method, and `owner` and `arg` are cast to whatever that branch needs. Unmatched `type`
 * values fall through to each method's default branch. Some methods ignore `type` entirely and
 * always use the same casts. The class keeps no mutable state of its own, so each call depends
 * only on its arguments and on the objects it was built with.
 */
package app.bridge;

import dispatch.TaskRunnable;
import dispatch.TypedCallback;

import cameraimpl.CaptureConfig;
import cameraimpl.Event;
import cameraimpl.EventSink;
import cameraimpl.ImageCaptureCore;
import cameraimpl.ManagedSurface;
import cameraimpl.OptionBundle;
import cameraimpl.OptionKey;
import cameraimpl.Releasable;
import cameraimpl.SessionOutput;
import cameraimpl.SurfaceClosedException;

import pigeon.FlutterError;
import pigeon.ReplyCallback;
import pigeon.ReplyValue;

import video.StreamCallback;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;

import com.google.android.gms.internal.measurement.K1_2;
import com.google.firebase.FirebaseCommonRegistrar;

import jobs.Job;
import jobs.JobImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import camera2.FlashControl;
import camera2.FocusControl;
import camera2.RequestControl;
import camera2.SyncCaptureSession;

import camera.CameraEvent;
import camera.SurfaceOrder;
import camera.CameraRuntime;
import camera.CaptureConfigListener;
import camera.CaptureRequestInfo;
import camera.InitRunnable;
import camera.CameraUtil;
import camera.MeteringAction;

import processing.CaptureTask;
import processing.FrameProcessor;
import processing.GlRenderer;

import imaging.OutputFormat;
import gl.GlChecks;

import listenable.ListenableFuture;

import concurrency.Async;

import executors.DirectExecutor;
import executors.SerialExecutor;

import futures.AsyncTransform;
import futures.DelayedResolver;
import futures.FutureChain;
import futures.FutureUtils;
import futures.ImmediateFuture;

import holders.NodeHolder;

import capturestate.PipelineState;

import api.ResolvableError;
import api.TypedFutureCallback;

import handlers.CompletionHandler;

import control.ZoomControl;

import zoom.ZoomState;

import lifecycle.CameraProviderImpl;
import lifecycle.InitStep;

import info.InfoKind;

import components.ComponentLookup;
import components.ComponentSpec;
import components.InstanceFactory;

import platforminfo.LibraryVersion;

import requests.RequestState;

import listeners.Listener;
import listeners.ListenerSink;

import uploader.Uploader;

import persistence.EventStore;

import metrics.DropReason;

import rpc.IntentReceiver;
import rpc.RequestRegistry;

import methods.MethodResult;

import plugin.MethodCall;
import plugin.ReplyHandler;

import replies.ChannelErrors;

import location.LocationServiceHandler;

import dbplugin.PluginError;

import database.DatabaseError;
import database.ErrorCodes;

import tasks.Task;
import tasks.TaskCompleteListener;
import tasks.TaskContinuation;
import tasks.TaskFailureListener;

import completers.Completer;
import completers.CompleterFuture;
import completers.Resolver;

import guard.CriticalSection;

// Multi-purpose callback; `type` selects the behaviour of each method.
public final class DispatchCallback implements EventSink, InstanceFactory, TaskContinuation, ReplyHandler, Resolver, CaptureConfigListener, AsyncTransform, TaskFailureListener, TaskCompleteListener, ListenerSink, CriticalSection {

    /**
     * Branch selector, read on every call. A value that no case matches runs the default branch,
     * so the default is the behaviour for every unlisted type.
     */
    public final int type;
    /**
     * Primary object for the chosen branch. Its runtime class differs by type, and a mismatched
     * pairing fails with ClassCastException at the branch's first cast.
     */
    public final Object owner;
    /**
     * Secondary value for the branch. Depending on the method, it is a collection, a callback, a
     * label or a context.
     */
    public final Object arg;

    /**
     * Stores the three values as given without checking them, so a wrong owner/arg pairing only
     * shows up when a method first runs.
     */
    public DispatchCallback(Object owner, int type, Object arg) {
        this.type = type;
        this.owner = owner;
        this.arg = arg;
    }

    /**
     * Picks YUV output only when the request's options allow it and this config asked for it. For
     * example, options allowing YUV with yuvRequested false keep DEFAULT.
     */
    @Override
    public void applyCaptureConfig(CaptureRequestInfo config) {
        FrameProcessor inputNode = (FrameProcessor) owner;
        SurfaceOrder request = ((SurfaceOrder) arg);
        OutputFormat outputFormat = OutputFormat.DEFAULT;
        if (request.options.allowsYuv() && config.yuvRequested) {
            outputFormat = OutputFormat.YUV;
        }

        GlRenderer pipeline = inputNode.renderer;
        // Both checks run before the renderer's fields are touched: it must already be
        // initialized, and the call must be on its GL thread.
        GlChecks.checkFlag(pipeline.initialized, true);
        GlChecks.checkThread(pipeline.glThread);
        // Rebuilds the current output only when the format actually changes, so repeated configs
        // with the same format do no GL work.
        if (pipeline.outputFormat != outputFormat) {
            pipeline.outputFormat = outputFormat;
            pipeline.reconfigure(pipeline.currentOutput);
        }
    }

    /**
     * Returns the future for the next stage of a chain. The input is used only by the default
     * branch; the other cases work from owner and arg.
     */
    @Override
    public ListenableFuture apply(Object input) {
        switch (this.type) {

            case 14: {
                // The control is prepared before arg is released, and the future from submit
                // becomes the result of this stage.
                RequestControl requestControl = (RequestControl) owner;
                requestControl.prepare();
                ((Releasable) arg).release();
                return requestControl.submit();
            }

            case 16: {
                FlashControl control = (FlashControl) owner;
                // Three seconds converts to 3000 ms, which DelayedResolver receives together with
                // the pending future and the flash control's executor.
                long autoResetTimeoutMs = TimeUnit.SECONDS.toMillis(3L);
                CompleterFuture pendingFuture = (CompleterFuture) arg;
                return Async.future(new DelayedResolver(
                        pendingFuture, control.executor, autoResetTimeoutMs, 1));
            }

            // JPEG quality and postview are read from the first capture config only, so any later
            // configs in the list do not affect these values.
            case 9: {
                ImageCaptureCore captureCoordinator = (ImageCaptureCore) owner;
                ArrayList configs = (ArrayList) arg;

                OptionBundle qualityOptions = ((CaptureConfig) configs.get(0)).options;
                OptionKey jpegQuality = CaptureConfig.OPTION_JPEG_QUALITY;
                // Default used when retrieve throws IllegalArgumentException for an unset quality
                // option. A stored value that is not an Integer would fail at the cast below.
                Object qualityOption = 100;
                try {
                    qualityOption = qualityOptions.retrieve(jpegQuality);
                } catch (IllegalArgumentException ignored) {
                    // option not set: keep the default
                }
                Integer qualityValue = (Integer) qualityOption;
                Objects.requireNonNull(qualityValue);
                int quality = qualityValue;

                OptionBundle postviewOptions = ((CaptureConfig) configs.get(0)).options;
                OptionKey postviewStage = CaptureConfig.OPTION_POSTVIEW;
                // Postview defaults to 0 when its option is absent, in the same way quality
                // defaults to 100.
                Object postviewOption = 0;
                try {
                    postviewOption = postviewOptions.retrieve(postviewStage);
                } catch (IllegalArgumentException ignored) {
                    // option not set: keep the default
                }
                Integer postviewValue = (Integer) postviewOption;
                Objects.requireNonNull(postviewValue);
                int postview = postviewValue;

                // The registered processing node is reached through the pipeline handle's target
                // state. A null holder means no pipeline exists yet.
                NodeHolder registration =
                        ((PipelineState) ((TypedCallback) captureCoordinator.pipelineHandle).target).holder;
                if (registration != null) {
                    FrameProcessor pipeline = (FrameProcessor) registration.node;
                    return FutureUtils.detached(Async.future(
                            new CaptureTask(pipeline, quality, postview)));
                }
                // Without a pipeline, the stage fails at once with an already-completed future
                // carrying the error, rather than waiting.
                return new ImmediateFuture(1, new Exception(
                        "Failed to take picture: pipeline is not ready."));
            }

            default: {
                // The input list lines up index for index with the ManagedSurface list in arg, and
                // a null entry marks a surface that could not be obtained.
                List surfaces = (List) input;
                SyncCaptureSession sync = (SyncCaptureSession) owner;
                CameraUtil.logDebug("SyncCaptureSessionBase",
                        "[" + sync + "] getSurface done with results: " + surfaces);
                // An empty list fails the session open before any surface checks run.
                if (surfaces.isEmpty()) {
                    return new ImmediateFuture(1, new IllegalArgumentException(
                            "Unable to open capture session without surfaces"));
                }
                // Only the first null is reported. For [s0, null, null], index 1 is used and
                // arg.get(1) is named in the SurfaceClosedException.
                if (surfaces.contains(null)) {
                    int failedIndex = surfaces.indexOf(null);
                    ManagedSurface failed =
                            (ManagedSurface) ((ArrayList) arg).get(failedIndex);
                    return new ImmediateFuture(1, new SurfaceClosedException(
                            "Surface closed", failed));
                }
                // All surfaces are present, so the list passes unchanged to the next stage.
                return FutureUtils.immediate(surfaces);
            }
        }
    }

    @Override
    public void dispatchEvent(Event event) {
        switch (this.type) {

            case 0: {
                K1_2 bridge = (K1_2) owner;
                ((EventSink) arg).dispatchEvent(bridge);
                return;
            }

            default: {
                CameraEvent cameraEvent = (CameraEvent) owner;
                EventSink inner = (EventSink) arg;
                inner.dispatchEvent(cameraEvent);
            }
        }
    }

    @Override
    public Object flushEvents() {
        switch (this.type) {
            case 25: {
                EventStore eventStore = ((Uploader) owner).eventStore;
                Iterable eventIds = (Iterable) arg;
                // Returning early on no ids keeps an empty "in" clause out of the DELETE
                // statement.
                if (!eventIds.iterator().hasNext()) {
                    return null;
                }

                // The id list from toIdList is joined directly into the SQL text, and the
                // statement is compiled and executed at once.
                String sql = "DELETE FROM events WHERE _id in "
                        + EventStore.toIdList(eventIds);
                eventStore.getDatabase().compileStatement(sql).execute();
                return null;
            }
            default: {
                Uploader decorator = (Uploader) owner;
                Set<Map.Entry<String, Integer>> stats =
                        ((HashMap<String, Integer>) arg).entrySet();
                // Each map entry records its count under its key, always with the same drop
                // reason, once per entry.
                for (Map.Entry<String, Integer> e : stats) {
                    int count = e.getValue();
                    DropReason result = DropReason.INVALID_PAYLOD;
                    String key = e.getKey();
                    decorator.metricsStore.recordLogEvent(count, result, key);
                }
                return null;
            }
        }
    }

    @Override
    public Object removeEntry(Task result) {
        RequestRegistry registry = (RequestRegistry) owner;
        String callbackId = (String) arg;
        synchronized (registry) {
            registry.pending.remove(callbackId);
            return result;
        }
    }

    @Override
    public Object startOperation(Completer completer) {
        switch (this.type) {
            case 10: {
                CameraProviderImpl registry = (CameraProviderImpl) owner;
                CameraRuntime provider = (CameraRuntime) arg;
                // Under the provider's lock, a chain starting from an immediate null value runs
                // the InitStep transform on the direct executor. It then reports success or
                // failure to the completer through TypedFutureCallback.
                synchronized (registry.lock) {
                    FutureChain ref = FutureChain.from(ImmediateFuture.NULL_VALUE);
                    InitStep action = new InitStep(1, provider);
                    TypedCallback flow = new TypedCallback(25, action);
                    DirectExecutor directExecutor = Async.directExecutor();
                    FutureUtils.addCallback(FutureUtils.transformAsync(ref, flow, directExecutor),
                            new TypedFutureCallback(15, completer, provider, false),
                            Async.directExecutor());
                }
                return "ProcessCameraProvider-initializeCameraX";
            }

            case 11: {
                // The completer's hash code is stored as a tag and also shown in the label. A hash
                // of 255, for example, gives
                // "androidx.camera.video.VideoCapture.streamUpdate[0xff]".
                int stamp = completer.hashCode();
                SessionOutput output = (SessionOutput) arg;
                output.captureConfig.tagBundle
                        .tags
                        .put("androidx.camera.video.VideoCapture.streamUpdate", stamp);
                // One flag is shared by the cancellation runnable and the stream callback, so
                // cancelling the completer is seen by the callback.
                AtomicBoolean cancelled = new AtomicBoolean(false);
                StreamCallback stream =
                        new StreamCallback(cancelled, completer, output);
                // The cancellation listener is registered before the callback is added to the
                // capture config.
                completer.addCancellationListener(new TaskRunnable(cancelled, output, stream, 10),
                        Async.directExecutor());
                output.captureConfig.addCallback(stream);
                return String.format("%s[0x%x]",
                        "androidx.camera.video.VideoCapture.streamUpdate",
                        completer.hashCode());
            }

            case 15: {
                FlashControl control = (FlashControl) owner;
                AtomicReference<Completer> pending =
                        (AtomicReference<Completer>) arg;
                // The work is posted to the main executor rather than run on the calling thread.
                // The atomic reference lets that runnable reach the pending completer.
                Async.mainExecutor().execute(new TaskRunnable(
                        control, pending, completer, 18));
                return "OnScreenFlashStart";
            }

            case 17: {
                FocusControl control = (FocusControl) owner;
                MeteringAction request = (MeteringAction) arg;
                TaskRunnable task =
                        new TaskRunnable(control, completer, request, 19);
                // Focus and metering work runs on the focus control's executor, and the completer
                // is settled from inside the TaskRunnable.
                control.executor.execute(task);
                return "startFocusAndMetering";
            }

            case 19: {
                ZoomControl zoom = (ZoomControl) owner;
                ZoomState state = (ZoomState) arg;
                TaskRunnable task =
                        new TaskRunnable(zoom, completer, state, 20);
                ((SerialExecutor) zoom.executor).execute(task);
                return "setZoomRatio";
            }

            case 7: {
                Job listener = (JobImpl) owner;
                // The completer is tied to the job's completion through a CompletionHandler. The
                // returned arg serves as this operation's label.
                listener.invokeOnCompletion(false, true, new CompletionHandler(completer, 0, listener));
                return arg;
            }

            default: {
                CameraRuntime provider = (CameraRuntime) owner;
                Context context = (Context) arg;
                // The start time is read on the calling thread before posting, and it is handed to
                // InitRunnable along with the executor.
                long startTimeMillis = SystemClock.elapsedRealtime();
                Executor executor = provider.executor;
                executor.execute(new InitRunnable(
                        provider, context, executor, 1, completer, startTimeMillis));
                return "CameraX initInternal";
            }
        }
    }

    @Override
    public Object resolveMetadata(ComponentLookup query) {
        switch (this.type) {

            case 2: {
                String label = (String) owner;
                ComponentSpec tracer = (ComponentSpec) arg;
                try {
                    // The finally block closes the trace section even when the factory throws, so
                    // begin and end calls stay paired.
                    Trace.beginSection(label);
                    return tracer.factory.resolveMetadata(query);
                } finally {
                    Trace.endSection();
                }
            }

            default: {
                // The context comes from the lookup rather than from owner, and the InfoKind in
                // arg chooses which value to read.
                Context context = (Context) query.get(Context.class);
                int kind = ((InfoKind) arg).kind;
                String metadata = "";

                switch (kind) {
                    case 13: {
                        // Device features are tested in order: television, watch, automotive, then
                        // embedded, which is tested only on API O or later. The first match wins,
                        // and no match leaves an empty string.
                        int currentSdk = Build.VERSION.SDK_INT;
                        if (context.getPackageManager()
                                .hasSystemFeature("android.hardware.type.television")) {
                            metadata = "tv";
                        } else if (context.getPackageManager()
                                .hasSystemFeature("android.hardware.type.watch")) {
                            metadata = "watch";
                        } else if (context.getPackageManager()
                                .hasSystemFeature("android.hardware.type.automotive")) {
                            metadata = "auto";
                        } else if (currentSdk >= Build.VERSION_CODES.O
                                && context.getPackageManager()
                                .hasSystemFeature("android.hardware.type.embedded")) {
                            metadata = "embedded";
                        }
                        break;
                    }
                    case 12: {
                        ApplicationInfo info = context.getApplicationInfo();
                        // A null ApplicationInfo, or an API level below 24 that lacks the field,
                        // gives an empty string instead of throwing.
                        metadata = (info != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? String.valueOf(info.minSdkVersion) : "";
                        break;
                    }
                    case 11: {
                        ApplicationInfo info = context.getApplicationInfo();
                        // A null ApplicationInfo gives an empty string instead of a version
                        // number.
                        metadata = (info != null) ? String.valueOf(info.targetSdkVersion) : "";
                        break;
                    }
                    default: {
                        String installer = context.getPackageManager()
                                .getInstallerPackageName(context.getPackageName());
                        // A null installer name gives an empty string. Otherwise the name passes
                        // through safeValue before use.
                        metadata = (installer != null) ? FirebaseCommonRegistrar.safeValue(installer) : "";
                    }
                }

                // The owner string names the entry, paired with the value found above.
                return new LibraryVersion((String) owner, metadata);
            }
        }
    }

    @Override
    public void handleFailure(Exception error) {
        LocationServiceHandler manager = (LocationServiceHandler) owner;
        MethodResult result = (MethodResult) arg;
        if (error instanceof ResolvableError) {
            ResolvableError apiError = (ResolvableError) error;
            int code = apiError.status.statusCode;
            if (code == 6) {
                try {
                    apiError.startResolution(manager.activity, 4097);
                } catch (IntentSender.SendIntentException ignored) {
                    result.error(
                            "SERVICE_STATUS_ERROR",
                            "Could not resolve location request",
                            null);
                }
            } else if (code == 8502) {
                result.error(
                        "SERVICE_STATUS_DISABLED",
                        "Failed to get location. Location services disabled",
                        null);
            }
        } else {
            result.error(
                    "SERVICE_STATUS_ERROR",
                    "Unexpected error type received",
                    null);
        }
    }

    @Override
    public void handleResult(Task task) {
        // The roles of owner and arg differ by case: case 3 uses owner as the result and arg as
        // the call, while case 5 uses arg as the result.
        Object payload = arg;
        Object callback = owner;
        switch (this.type) {

            case 3: {
                if (task.isSuccessful()) {
                    ((MethodResult) callback).success(task.getResult());
                } else {
                    Throwable error = task.getException();
                    PluginError serializable;
                    // Errors are mapped in order: a PluginError is passed through, a DatabaseError
                    // is converted by its code, and anything else is logged with the method name
                    // and wrapped as unknown.
                    if (error instanceof PluginError) {
                        serializable = (PluginError) error;
                    } else if (error instanceof DatabaseError) {
                        DatabaseError databaseError = (DatabaseError) error;
                        serializable = PluginError.fromCode(ErrorCodes.codeOf(databaseError));
                    } else {
                        Log.e("firebase_database",
                                "An unknown error occurred handling native method call "
                                        + ((MethodCall) payload).method, error);
                        // A missing exception still yields an unknown PluginError, just without a
                        // message.
                        serializable = (error == null)
                                ? PluginError.unknown(null)
                                : PluginError.unknown(error.getMessage());
                    }
                    ((MethodResult) callback).error(
                            serializable.code, serializable.message, serializable.details);
                }
                return;
            }

            case 5: {
                if (task.isSuccessful()) {
                    ((MethodResult) payload).success(task.getResult());
                } else {
                    Throwable error = task.getException();
                    String message = null;
                    if (error != null) {
                        message = error.getMessage();
                    }
                    // Details always carry code "unknown". The message is the exception's own, or
                    // fallback text when the task failed without an exception.
                    HashMap<String, Object> details = new HashMap<>();
                    details.put("code", "unknown");
                    if (error != null) {
                        details.put("message", error.getMessage());
                    } else {
                        details.put("message", "An unknown error has occurred.");
                    }
                    ((MethodResult) payload).error(
                            "firebase_messaging", message, details);
                }
                return;
            }

            // Any other type simply hands the Intent in arg to the receiver held in owner.
            default: {
                ((IntentReceiver) callback).deliver((Intent) payload);
                return;
            }
        }
    }

    @Override
    public void forwardListener(Listener listener) {
        ((ListenerSink) owner).forwardListener(listener);
        ((ListenerSink) arg).forwardListener(listener);
    }

    public void reportFailure(String functionName, String message) {
        ((RequestState) owner).active = false;
        ((TypedCallback) arg).report(functionName, message);
    }

    @Override
    public void handleReply(Object task) {
        switch (this.type) {

            default: {
                ReplyCallback result = (ReplyCallback) owner;
                String channelName = (String) arg;
                if (task instanceof List) {
                    List reply = (List) task;
                    if (reply.size() > 1) {
                        String code = (String) reply.get(0);
                        String message = (String) reply.get(1);
                        result.error(new FlutterError(
                                code, message, reply.get(2)));
                    } else if (reply.get(0) == null) {
                        result.error(new FlutterError(
                                "null-error",
                                "Flutter api returned null value for non-null return value.",
                                ""));
                    } else {
                        result.success((ReplyValue) reply.get(0));
                    }
                } else {
                    result.error(ChannelErrors.connectionError(channelName));
                }
            }
        }
    }
}
