/*
 * Wraps many unrelated deferred actions in one Runnable. The constructor stores three untyped
 * values and an opcode, and run() casts the values back to the types that opcode expects before
 * doing that single action. The branches cover camera-provider registration over a reply channel,
 * app and messaging queries that complete a TaskSource, encoder and audio-source setup, focus,
 * zoom and flash control, and tracking of finished requests. Branches share nothing beyond the
 * objects passed in. A value of the wrong type for the opcode fails with ClassCastException only
 * when run() executes, so each caller must pair the opcode with matching values and post it to the
 * right thread.
 */
package dispatch

import adapter.FutureAdapter
import app.AppInstance
import audio.AudioInput
import audio.AudioStreamHolder
import audio.RecordingCallback
import audiocompat.AudioRecordCompat
import base.OperationCancelled
import base.PendingSurface
import callbacks.TaggedCallback
import camera.CameraUtil
import camera.MeteringAction
import camera2.FlashControl
import camera2.FocusControl
import cameraimpl.SessionOutput
import camerastate.FlashListener
import capture.SessionStateForwarder
import channel.ValueCodec
import channels.ByteMessenger
import channels.IntentHandler
import checks.Checks
import completers.Completer
import completers.CompleterFuture
import control.CameraController
import control.CaptureRequestListener
import control.IntEnums
import control.MeteringListener
import control.MeteringTimeout
import control.ZoomControl
import control.ZoomRegion
import control.ZoomStateValue
import core.StateObserver
import core.TimeSource
import core.ValueObserver
import coreplugin.AppMessage
import coreplugin.CorePlugin
import crashlytics.CrashlyticsPlugin
import crashlytics.ResultMap
import encoder.EncodeFailure
import encoder.EncoderCore
import encoder.EncoderFrontend
import encoder.EncoderListener
import encoder.ListenerTask
import encoder.ObservableState
import encoder.SurfaceInput
import executors.SerialExecutor
import futures.FutureUtils
import futures.ImmediateFuture
import gate.PathSelector
import handlers.SessionCallback
import listenable.ListenableFuture
import messaging.ObservableValue
import messaging.ReplyChannel
import monitor.RequestTracker
import observers.EntryDispatcher
import plugin.EventPoster
import plugin.SessionPlugin
import provider.ProviderInstance
import quirks.QuirkRegistry
import recorder.ConfigureResolver
import recorder.ObserverNotifier
import recorder.OutputSpec
import recorder.SessionResolver
import recorder.SurfaceCallback
import recorder.VideoRecorder
import recording.Session
import results.Reply
import session.CaptureGate
import session.EncoderSession
import session.EntryObserver
import stream.StreamCallback
import tasks.TaskAwait
import tasks.TaskSource
import zoom.ZoomState

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraMetadata
import android.os.Build
import android.util.Log
import android.util.Rational
import android.view.Surface

import androidx.camera.video.internal.compat.quirk.StopCodecAfterSurfaceRemovalCrashMediaServerQuirk

import com.google.android.gms.internal.measurement.K1_2
import com.google.firebase.messaging.FirebaseMessaging

import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry

import java.util.AbstractMap
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Objects
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

// Runs one of several small tasks, chosen by opcode, on the three captured values.
class TaskRunnable(val target: Any?, val payload: Any?, val extra: Any?, val opcode: Int) : Runnable {

	/**
	 * Every opcode outside 0 to 22, negative ones included, falls into the final request-tracker
	 * branch rather than being rejected.
	 */
	override fun run() {
		when (opcode) {
			0 -> {
				// Registers the resolved provider and reports its identifier
				val future = payload as ListenableFuture?
				val callback = extra as ResultCallback
				// The holder supplies both the instance registry and the messenger used for the
				// create notification.
				val holder = target as ReplyChannel
				val registry = holder.registry as InstanceRegistry?
				try {
					// get() waits for the provider future. A failed or interrupted future lands in
					// the catch below and goes to callback.error.
					val result = future!!.get() as ProviderInstance?
					val messenger = holder.messenger as ByteMessenger?
					if (!registry!!.contains(result)) {
						val handler = ReplyHandler(20)
						val handle = registry.addInstance(result)
						val createChannel = ReplyChannel(messenger, "dev.flutter.pigeon.ProcessCameraProviderFlutterApi.create", ValueCodec(), null)
						val list = Collections.singletonList(handle)
						// The one-element list is copied into a mutable ArrayList as the message
						// body, and the reply goes to ReplyAdapter with the handler built above.
						createChannel.send(ArrayList(list), ReplyAdapter(0, handler))
					}
					// The identifier is looked up after any insertion, so a newly added provider
					// also gets one.
					callback.success(registry.identifierOf(result))
				} catch (e: Exception) {
					callback.error(e)
				}
			}
			1 -> {
				// Swaps the observer of the live value
				val liveData: androidx.lifecycle.LiveData = (target as K1_2).s as ObservableValue
				val previous = payload as ValueObserver?
				if (previous != null) {
					// A null previous skips removal, so the first swap only adds. Otherwise the
					// old observer stops receiving values before the new one is attached.
					liveData.removeObserver(previous)
				}
				// observeForever has no lifecycle owner, so this observer stays attached until a
				// later run removes it by passing it as previous.
				liveData.observeForever(extra as ValueObserver?)
			}
			2 -> {
				// Builds the description of an initialized app
				val app = payload as AppInstance?
				val completion = extra as TaskSource
				try {
					app!!.checkNotDeleted()
					val name = app.name
					app.checkNotDeleted()
					val options = CorePlugin.toOptionsMessage(app.options)
					val dataCollection = app.dataCollectionEnabled()
					// The await result is cast to a map of plugin constants. Any exception from
					// it, or from the earlier reads, completes the task exceptionally instead of
					// escaping run().
					val constants = TaskAwait.await(FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(app)) as Map<String, Any>?
					val message = AppMessage()
					// Name and constants are checked only after everything has been gathered. A
					// missing one fails the task with IllegalStateException, and the partly filled
					// message is never delivered.
					if (name == null) {
						throw IllegalStateException("Nonnull field \"name\" is null.")
					}
					message.name = name
					message.options = options
					message.dataCollectionEnabled = dataCollection
					if (constants == null) {
						throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
					}
					message.pluginConstants = constants
					completion.setResult(message)
				} catch (e: Exception) {
					completion.setException(e)
				}
			}
			3 -> {
				// Reports the collection setting for the default app only
				val completion = payload as TaskSource
				val app = extra as AppInstance?
				val plugin = target as CrashlyticsPlugin
				try {
					val result: AbstractMap<String, Any> = ResultMap(0)
					app!!.checkNotDeleted()
					// Any app not named "[DEFAULT]" still succeeds, but with an empty map. The
					// value is read through the default instance rather than the passed app.
					if (app.name.equals("[DEFAULT]")) {
						result.put("isCrashlyticsCollectionEnabled", CrashlyticsPlugin.collectionEnabled(plugin, AppInstance.defaultInstance()))
					}
					completion.setResult(result)
				} catch (e: Exception) {
					completion.setException(e)
				}
			}
			4 -> {
				// Applies the auto-init flag and reports the resulting state
				val arguments = payload as Map<*, *>?
				val completion = extra as TaskSource
				try {
					val messaging = FirebaseMessaging.getInstance()
					val enabled = arguments!!.get("enabled")
					// A missing "enabled" entry throws NullPointerException here, and a
					// non-Boolean entry throws ClassCastException on the next line. Both reach
					// setException before the flag is changed.
					Objects.requireNonNull(enabled)
					messaging.setAutoInitEnabled(enabled as Boolean)
					val result: AbstractMap<String, Any> = ResultMap(0)
					// The flag is read back from the messaging instance after setting it, so the
					// reply shows the stored state rather than echoing the argument.
					result.put("isAutoInitEnabled", messaging.isAutoInitEnabled())
					completion.setResult(result)
				} catch (e: Exception) {
					completion.setException(e)
				}
			}
			5 -> {
				// Exactly one of the two runnables runs: payload when the gate is enabled, extra
				// otherwise.
				if ((target as CaptureGate).enabled) {
					(payload as Runnable).run()
				} else {
					(extra as Runnable).run()
				}
			}
			6 -> {
				(target as EntryDispatcher).dispatch(payload as EntryObserver?, extra as Map.Entry<*, *>?)
			}
			7 -> {
				// Same split as opcode 5: payload runs when the selector is enabled, extra
				// otherwise.
				if ((target as PathSelector).enabled) {
					(payload as Runnable).run()
				} else {
					(extra as Runnable).run()
				}
			}
			8 -> {
				// Drops an unserviced request before taking the new one
				val recorder = target as VideoRecorder
				val current = recorder.surfaceRequest
				// An earlier request that was never serviced is cancelled so it does not stay
				// pending once replaced. A serviced one is left untouched.
				if (current != null && !current.isServiced()) {
					recorder.surfaceRequest.cancel()
				}
				val request = payload as PendingSurface?
				recorder.surfaceRequest = request
				val timeSource = extra as TimeSource?
				recorder.timeSource = timeSource
				recorder.configure(request, timeSource, true)
			}
			9 -> {
				// Creates a new encoder session for the request unless the current one already holds it
				val callback = target as SurfaceCallback
				val request = payload as PendingSurface
				// A request that is already serviced starts out ignored and skips the
				// session-state check entirely.
				val serviced = request.isServiced()
				val recorder = callback.recorder
				var ignored = serviced
				if (!serviced) {
					val current = recorder.encoderSession
					// Ordinals 0, 2 and 4 always allow a new session. At 1 or 3 the request is
					// ignored only when it is the same object (by identity) the current session
					// holds. Any other ordinal throws.
					when (IntEnums.ordinal(current.state)) {
						0, 2, 4 -> {
						}
						1, 3 -> if ((current.surfaceRequest as PendingSurface?) === request) {
							ignored = true
						}
						else -> throw IllegalStateException("State " + StateNames.describe(current.state) + " is not handled")
					}
				}
				if (!ignored) {
					val factory = recorder.encoderFactory
					val executor = recorder.executor
					val serialExecutor = recorder.serialExecutor
					// A fresh session is built from the recorder's encoder factory and both
					// executors every time the request is not ignored.
					val newSession = EncoderSession(factory, serialExecutor, executor)
					val spec = VideoRecorder.currentValue(recorder.specSource) as OutputSpec?
					val settings = recorder.encoderSettings
					val result: ListenableFuture
					// A new session is expected at ordinal 0. Otherwise the result is an
					// ImmediateFuture carrying the IllegalStateException, and no futures are
					// created.
					if (IntEnums.ordinal(newSession.state) != 0) {
						val message = "configure() shouldn't be called in " + StateNames.describe(newSession.state)
						val error = IllegalStateException(message)
						result = ImmediateFuture(1, error)
					} else {
						// The session leaves its initial state and records the request before its
						// ready, release and configure futures are created from resolvers that
						// receive the session.
						newSession.state = 2
						newSession.surfaceRequest = request
						CameraUtil.logDebug("VideoEncoderSession", "Create VideoEncoderSession: " + newSession)
						newSession.readyFuture = FutureAdapter.create(SessionResolver(newSession, 0))
						newSession.releaseFuture = FutureAdapter.create(SessionResolver(newSession, 1))
						val timeSource = extra as TimeSource?
						val configured = FutureAdapter.create(ConfigureResolver(newSession, request, timeSource, settings, spec))
						// SessionCallback watches the raw configure future on the session's serial
						// executor. The outcome reported further on comes from the wrapper made by
						// propagateNonCancelling.
						FutureUtils.addCallback(configured, SessionCallback(23, newSession), newSession.serialExecutor as SerialExecutor?)
						result = FutureUtils.propagateNonCancelling(configured)
					}
					// The new session replaces the recorder's current one on both paths, including
					// when its result has already failed.
					recorder.encoderSession = newSession
					// The result reaches the surface callback on the recorder's serial executor.
					// The return skips the warning below, which is logged only for ignored
					// requests.
					FutureUtils.addCallback(result, TaggedCallback(callback, 18, newSession), serialExecutor)
					return
				}
				CameraUtil.logWarn("Recorder",
						"Ignore the SurfaceRequest " + request + " isServiced: " + request.isServiced() + " VideoEncoderSession: "
						+ recorder.encoderSession + " has been configured with a persistent in-progress recording.")
			}
			10 -> {
				// Cancels a pending surface update
				Checks.requireState("Surface update cancellation should only occur on main thread.", CameraUtil.isMainThread())
				(target as AtomicBoolean).set(true)
				val entry = extra as video.StreamCallback?
				val output = payload as SessionOutput
				(output.captureConfig.callbacks as ArrayList<Any?>).remove(entry)
				output.sessionCallbacks.remove(entry)
			}
			11 -> {
				// The callback may only be set before the source is started
				val source = target as AudioInput
				val ordinal = IntEnums.ordinal(source.state)
				// Only ordinal 0 stores the executor and callback. Ordinals 1 and 2 throw
				// AssertionError, and any other ordinal returns without storing anything.
				if (ordinal != 0) {
					if (ordinal == 1 || ordinal == 2) {
						throw AssertionError("The audio recording callback must be registered before the audio source is started.")
					}
				} else {
					source.callbackExecutor = payload as SerialExecutor?
					source.callback = extra as TaggedCallback?
				}
			}
			12 -> {
				// Sets the stream callback and re-registers the recording callback on API 29+
				val stream = (target as AudioStreamHolder).stream
				val streamCallback = payload as StreamCallback?
				val executor = extra as SerialExecutor?
				Checks.requireState("AudioStream can not be started when setCallback.", !stream.started.get())
				stream.checkNotReleased()
				stream.streamCallback = streamCallback
				stream.callbackExecutor = executor
				// Recording callbacks are handled only from API 29 (Q). Below that, only the
				// stream callback and executor are stored.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					val previous = stream.recordingCallback
					if (previous != null) {
						// The field is not cleared after unregistering, so the existing
						// RecordingCallback is registered again with the new executor rather than
						// a second one being created.
						AudioRecordCompat.unregisterCallback(stream.audioRecord, previous)
					}
					if (stream.recordingCallback == null) {
						stream.recordingCallback = RecordingCallback(stream)
					}
					AudioRecordCompat.registerCallback(stream.audioRecord, executor, stream.recordingCallback)
				}
			}
			13 -> {
				// Stops the current session and posts an event for each given id
				val plugin = payload as SessionPlugin
				val resultSender = extra as Reply
				val arguments = target
				// Null arguments reply false without touching the session.
				if (arguments != null) {
					val map = arguments as Map<*, *>
					var replied = false
					try {
						val session = plugin.session
						// Status code 1 skips stopping and falls through to the false reply.
						if (session.status.code != 1) {
							session.stop()
							// True is sent right after stop() and before the events. If posting an
							// event throws, replied stops the false reply from being sent as a
							// second answer.
							resultSender.send(true)
							replied = true
							if (map.containsKey("id1")) {
								val id = map.get("id1") as Int
								val event = LinkedHashMap<String, Any>()
								event.put("id", id)
								event.put("type", 3)
								// activity!! throws when no activity is attached. Because true has
								// already gone out, the catch only forwards the message.
								val activity: Activity = plugin.activity!!
								// Each event goes to the UI thread as a map such as {id: 7, type:
								// 3}, using poster variant 0 for id1 and 1 for id2.
								activity.runOnUiThread(EventPoster(0, plugin, event))
							}
							if (map.containsKey("id2")) {
								val id = map.get("id2") as Int
								val event = LinkedHashMap<String, Any>()
								event.put("id", id)
								event.put("type", 3)
								val activity: Activity = plugin.activity!!
								activity.runOnUiThread(EventPoster(1, plugin, event))
							}
							// Entries are cleared and a new Session is installed only on this
							// success path. An exception leaves the stopped session in place.
							plugin.session.entries.clear()
							plugin.session = Session()
							return
						}
					} catch (e: Exception) {
						// The error is only forwarded when it has a message; false is sent unless
						// true already was.
						val msg = e.localizedMessage
						if (msg != null) {
							plugin.channel.sendError(msg)
						}
					}
					if (!replied) resultSender.send(false)
				} else {
					resultSender.send(false)
				}
			}
			14 -> {
				// Builds the failure from the message and cause that the secondary constructor
				// stored, and hands it to the listener on whichever thread runs this.
				val failure = EncodeFailure(payload as String?, extra as Throwable?)
				(target as EncoderListener).onFailure(failure)
			}
			15 -> {
				// Stops or flushes the codec, then moves on according to the pending state
				val encoder = target as EncoderCore
				val buffers = payload as ArrayList<*>
				val onStopped = extra as Runnable
				// State 8 leaves the codec alone, but onStopped and the state follow-up below
				// still run.
				if (encoder.state != 8) {
					if (!buffers.isEmpty()) {
						CameraUtil.logDebug(encoder.tag, "encoded data and input buffers are returned")
					}
					// Surface-input encoders are flushed rather than stopped, unless flushing is
					// skipped or the quirk registry reports
					// StopCodecAfterSurfaceRemovalCrashMediaServerQuirk. The flushed flag records
					// which path was taken.
					if (encoder.input is SurfaceInput && !encoder.skipFlush
							&& QuirkRegistry.instance.find(StopCodecAfterSurfaceRemovalCrashMediaServerQuirk::class.java) == null) {
						encoder.codec.flush()
						encoder.flushed = true
					} else {
						encoder.codec.stop()
					}
				}
				onStopped.run()
				// The state is read after onStopped has run, so a change made by that runnable
				// decides the follow-up.
				val state = encoder.state
				// Example: state 6 resets the codec if it was not flushed, moves to state 1,
				// starts the codec, then pauses it. State 5 does the same without pausing. State 7
				// only completes the release.
				if (state == 7) {
					encoder.completeRelease()
				} else {
					if (!encoder.flushed) {
						encoder.reset()
					}
					encoder.updateState(1)
					if (state == 5 || state == 6) {
						encoder.startCodec()
						if (state == 6) {
							encoder.pauseCodec()
						}
					}
				}
			}
			16 -> {
				// Adds the observer and sends it the current value
				val observable = target as ObservableState
				val observers = observable.observers
				val observer = payload as StateObserver
				val executor = extra as Executor
				// put keys by observer, so registering the same observer again replaces its
				// executor rather than adding a duplicate.
				observers.put(observer, executor)
				// The current value is read after registration and sent through the observer's own
				// executor, so the observer gets it without waiting for the next change.
				val current = observable.currentValue
				executor.execute(ObserverNotifier(observer, 15, current))
			}
			17 -> {
				val executor = payload as Executor
				val listener = extra as EncoderListener?
				val node = (target as EncoderFrontend).encoder
				// Nothing is posted in state 8. A null listener makes requireNonNull throw
				// NullPointerException, which escapes because only RejectedExecutionException is
				// caught.
				if (node.state != 8) {
					try {
						Objects.requireNonNull(listener)
						executor.execute(ListenerTask(listener, 0))
					} catch (e: RejectedExecutionException) {
						CameraUtil.logError(node.tag, "Unable to post to the supplied executor.", e)
					}
				}
			}
			18 -> {
				// Shows the screen flash for up to three seconds
				val task = target as FlashControl
				CameraUtil.logDebug("Camera2CapturePipeline", "ScreenFlashTask#preCapture: invoking applyScreenFlashUi")
				val currentTimeMillis = System.currentTimeMillis()
				// The expiry is an absolute wall-clock time. For example, a current time of
				// 1,000,000 ms gives 1,003,000.
				val expirationTime = TimeUnit.SECONDS.toMillis(3L) + currentTimeMillis
				// The reference is read when this runs, so the listener stored last is used, and
				// it may be null.
				val listener = (payload as AtomicReference<*>).get() as FlashListener?
				task.screenFlash.show(expirationTime, listener)
				(extra as Completer).set(null)
			}
			19 -> {
				// Starts focus and metering, cancelling any earlier request
				val controller = target as FocusControl
				val completer = payload as Completer
				val action = extra as MeteringAction?
				if (!controller.active) {
					completer.setException(OperationCancelled("Camera is not active."))
				} else {
					val cropRect: Rect = (controller.cameraControl.zoomControl.impl as ZoomRegion).cropRegion()
					val ratio: Rational
					// Without a set aspect ratio, the crop region's size is used, so a 4000 by
					// 3000 region gives the ratio 4000:3000. The crop rect and this size come from
					// the same cropRegion() call.
					if (controller.aspectRatio != null) {
						ratio = controller.aspectRatio
					} else {
						val fullRect = (controller.cameraControl.zoomControl.impl as ZoomRegion).cropRegion()
						val width = fullRect.width()
						val height = fullRect.height()
						ratio = Rational(width, height)
					}
					val afPoints = action!!.afPoints
					// A camera that reports no maximum region count is treated as allowing 0
					// regions of that kind.
					val maxAf = controller.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) as Int?
					val meteringRectanglesAf = controller.toMeteringRectangles(afPoints, maxAf ?: 0, ratio, cropRect, 1)
					val aePoints = action.aePoints
					val maxAe = controller.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) as Int?
					val meteringRectanglesAe = controller.toMeteringRectangles(aePoints, maxAe ?: 0, ratio, cropRect, 2)
					val awbPoints = action.awbPoints
					val maxAwb = controller.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB) as Int?
					val meteringRectanglesAwb = controller.toMeteringRectangles(awbPoints, maxAwb ?: 0, ratio, cropRect, 4)
					// The request fails only when all three lists are empty. Any one non-empty
					// list is enough to go ahead.
					if (meteringRectanglesAf.isEmpty() && meteringRectanglesAe.isEmpty() && meteringRectanglesAwb.isEmpty()) {
						completer.setException(IllegalArgumentException("None of the specified AF/AE/AWB MeteringPoints is supported on this camera."))
					} else {
						// Earlier focus and cancel completers are failed with OperationCancelled
						// and cleared, so an earlier caller's future does not stay pending after
						// this one is installed.
						controller.cameraControl.removeListener(controller.afListener)
						val previousCompleter = controller.focusCompleter
						if (previousCompleter != null) {
							previousCompleter.setException(OperationCancelled("Cancelled by another startFocusAndMetering()"))
							controller.focusCompleter = null
						}
						controller.cameraControl.removeListener(controller.cancelListener)
						val previousCancelCompleter = controller.cancelCompleter
						if (previousCancelCompleter != null) {
							previousCancelCompleter.setException(OperationCancelled("Cancelled by another startFocusAndMetering()"))
							controller.cancelCompleter = null
						}
						val pendingAutoCancel: Future<*>? = controller.autoCancelFuture
						if (pendingAutoCancel != null) {
							pendingAutoCancel.cancel(true)
							controller.autoCancelFuture = null
						}
						controller.focusCompleter = completer
						val meteringRectangleArrayAf = meteringRectanglesAf.toTypedArray()
						val meteringRectangleArrayAe = meteringRectanglesAe.toTypedArray()
						val meteringRectangleArrayAwb = meteringRectanglesAwb.toTypedArray()
						val afListener = controller.afListener
						val cameraControl = controller.cameraControl
						cameraControl.removeListener(afListener)
						val autoCancel: Future<*>? = controller.autoCancelFuture
						if (autoCancel != null) {
							autoCancel.cancel(true)
							controller.autoCancelFuture = null
						}
						// The older timeout future is cancelled so its 5-second timeout cannot
						// fire during this request.
						val timeoutFuture: Future<*>? = controller.timeoutFuture
						if (timeoutFuture != null) {
							timeoutFuture.cancel(true)
							controller.timeoutFuture = null
						}
						controller.afRects = meteringRectangleArrayAf
						controller.aeRects = meteringRectangleArrayAe
						controller.awbRects = meteringRectangleArrayAwb
						val timeout: Long
						// AF is triggered only when there are AF rectangles; otherwise it is
						// marked skipped. Either way, updateSession's return value becomes the
						// timeout given to the listener.
						if (meteringRectangleArrayAf.size > 0) {
							controller.afRequested = true
							controller.afSkipped = false
							controller.meteringDone = false
							timeout = cameraControl.updateSession()
							controller.triggerAf(true)
						} else {
							controller.afRequested = false
							controller.afSkipped = true
							controller.meteringDone = false
							timeout = cameraControl.updateSession()
						}
						controller.resultCode = 0
						// afModeSetting is true only when resolveAfMode returns
						// CONTROL_AF_MODE_AUTO unchanged.
						val afModeSetting = cameraControl.resolveAfMode(CameraMetadata.CONTROL_AF_MODE_AUTO) == CameraMetadata.CONTROL_AF_MODE_AUTO
						val listener = MeteringListener(controller, afModeSetting, timeout)
						controller.afListener = listener
						cameraControl.addListener(listener)
						// The sequence id is incremented and passed to both scheduled tasks. For
						// example, id 4 becomes 5.
						val delayedId = controller.sequenceId + 1L
						controller.sequenceId = delayedId
						val cancelRunnable = MeteringTimeout(1, delayedId, controller)
						val unit = TimeUnit.MILLISECONDS
						val scheduler = controller.scheduler
						// The timeout task fires after 5000 ms. The auto-cancel task is scheduled
						// only for a positive duration, so a duration of 0 schedules nothing.
						controller.timeoutFuture = scheduler.schedule(cancelRunnable, 5000L, unit)
						val autoCancelDuration = action.autoCancelDuration
						if (autoCancelDuration > 0L) {
							controller.autoCancelFuture = scheduler.schedule(MeteringTimeout(2, delayedId, controller), autoCancelDuration, unit)
						}
					}
				}
			}
			20 -> {
				// Applies the zoom, or resets it when the camera is not active
				val controller = target as ZoomControl
				val completer = payload as Completer
				val zoom = extra as ZoomState?
				if (!controller.active) {
					// The reset to 1.0 and the snapshot happen under one lock on the zoom state,
					// so the published snapshot holds the reset value.
					val snapshot = synchronized(controller.zoomState as ZoomStateValue) {
						(controller.zoomState as ZoomStateValue).setZoom(1.0f)
						ZoomState.snapshot(controller.zoomState as ZoomStateValue)
					}
					controller.publishState(snapshot)
					// The new state is published first, and only then does the caller's future
					// fail.
					completer.setException(OperationCancelled("Camera is not active."))
				} else {
					(controller.impl as ZoomRegion).applyZoom(zoom!!.ratio, completer)
					(controller.cameraControl as CameraController).updateSession()
				}
			}
			21 -> {
				(target as SessionStateForwarder).callback.onSurfacePrepared(payload as CameraCaptureSession?, extra as Surface?)
			}
			22 -> {
				// Handles the intent and always completes the task afterwards
				val intent = payload as Intent?
				val completion = extra as TaskSource
				val handler = target as IntentHandler
				try {
					// finally completes the task with null even when handleIntent throws, and that
					// exception still propagates out of run().
					handler.handleIntent(intent)
				} finally {
					completion.setResult(null)
				}
			}
			else -> {
				// Logs the finished request and stops tracking it
				val tracker = target as RequestTracker
				// The completer future is removed from the pending list by equality, and nothing
				// changes if it is not there.
				Log.d("RequestMonitor", "RequestListener " + (payload as CaptureRequestListener?) + " done " + tracker)
				(tracker.pendingRequests as MutableList<Any?>).remove(extra as CompleterFuture?)
			}
		}
	}

	/**
	 * Fixes opcode 14 and maps listener, message and cause onto target, payload and extra, which
	 * the opcode 14 branch reads back.
	 */
	constructor(target: EncoderListener?, code: Int, message: String?, cause: Throwable?) : this(target, message, cause, 14) {
	}
}
