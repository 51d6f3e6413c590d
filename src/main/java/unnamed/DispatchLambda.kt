/*
 * Implements one callable type whose behaviour is chosen by caseIndex. Each instance stores up to
 * three values (receiver, arg, extra) when it is created and receives one more value, p1, when it
 * is invoked. invoke casts those values to the types that case expects, so a wrong combination
 * fails with ClassCastException instead of being ignored. The cases cover track UI state, camera
 * mirroring and reads, white balance, frame delivery and preview start, video session setup, HTTP
 * header lookup, job and publisher teardown, an NDI audio switch and voice-changer recording. Any
 * index other than 0 to 16 runs the voice-changer branch.
 */
package unnamed

import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.MeteringRectangle
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.yycampro.baselib.framework.webview.method.DataMethod
import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl
import com.yy.yycampro.camera.impl.capture.CameraPreviewBinder
import com.yy.yycampro.home.impl.camera.AppCameraController
import com.yy.yycampro.home.impl.camera.CameraFrameworkSession
import com.yy.yycampro.home.impl.camera.ThunderCameraRoot
import com.yy.yycampro.home.impl.camera.ThunderCameraService
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.beauty.BeautyManager
import com.yy.yycampro.home.main.resourcelibrary.official.OfficialMaterialViewModel
import com.yy.yycampro.home.main.ui.startway.ScreenOutputLease
import com.yy.yycampro.home.main.ui.startway.ndi.NdiOutputConnection
import com.yy.yycampro.home.main.ui.startway.ndi.StartModeNdiFragment
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpLiveManager
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpPublishEvent
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol
import com.yy.yycampro.home.main.voicechanger.VoiceChangerEffect
import com.yy.yycampro.home.main.voicechanger.VoiceChangerManager
import com.yy.yycampro.home.main.voicechanger.ui.VoiceChangerDialog
import com.yy.yycampro.person.main.appupdate.DefaultUpgradeStrategy
import com.yy.yycampro.person.main.appupdate.DownStatus
import com.yy.yycampro.person.main.appupdate.UpgradeApkDialog
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoPixelFormat
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import com.yy.yycampro.video.sdk.DefaultVideoCapabilitySession
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.core.api.IPhotoGalleryPickerProvider
import io.ktor.http.content.OutgoingContent

/**
 * caseIndex is fixed at construction, so one instance always runs the same branch; the three
 * stored values must match the casts that branch performs.
 */
class DispatchLambda(
    val receiver: Any?,
    val caseIndex: Int,
    val arg: Any?,
    val extra: Any?
) : kotlin.jvm.functions.Function1<Any?, Any?> {
    /**
     * Side-effect branches return Unit, while others return a future, a delivery result, null or
     * the sentinel -2. Cases 0, 1, 7, 13 and 15 ignore p1.
     */
    override fun invoke(p1: Any?): Any? {
        return when (caseIndex) {
            0 -> {
                val scheduler = receiver as TrackScheduler
                val binding = arg as TrackScheduler.Binding
                val sink = extra as SinkHolder?
                scheduler.activeBinding = binding
                val stateFlow = scheduler.uiState
                // Compare-and-set loop: if another writer replaces the state between the read and
                // compareAndSet, the set fails and the copy is rebuilt from the fresh value, so
                // that writer's other fields are not lost.
                do {
                    val current = stateFlow.value
                    val token = binding.token
                    val trackInfo = binding.trackInfo
                    // The state counts as ready only when the source reports Ready and the track
                    // format is known; a Ready source with a null format still gives ready =
                    // false.
                    val ready = binding.source.currentState() is SourceState.Ready && trackInfo.format != null
                    val updated = current.copy(
                        trackId = token.id,
                        trackSequence = token.sequence,
                        ready = ready,
                        playing = false,
                        error = null,
                        format = trackInfo.format,
                        hasSink = sink != null
                    )
                } while (!stateFlow.compareAndSet(current, updated))
                Unit
            }
            1 -> {
                (receiver as TrackScheduler).preparedTracks.put(arg as CacheKey, extra as TrackScheduler.PreparedTrack)
                Unit
            }
            2 -> {
                val rootRef = receiver as Ref.ObjectRef<ThunderCameraRoot?>
                val controller = arg as AppCameraController
                val session = extra as ThunderCameraService
                val active = p1 as Boolean
                // The shared ref must be filled before this runs; a null element throws
                // UninitializedPropertyAccessException instead of reading from a missing root.
                val root = rootRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property root has not been initialized")
                // When readWithFence returns null, this branch returns -2.
                root.readWithFence(CameraReadLambda(controller, rootRef, session, active, 0)) ?: -2
            }
            3 -> {
                val controller = receiver as AppCameraController
                val session = arg as CameraFrameworkSession
                val captureSession = extra as CaptureSession2
                val mirrored = p1 as Boolean
                // Identity checks confirm that both the session and the capture session captured
                // here are still the controller's current ones; if either was replaced, mirroring
                // is skipped and -2 is returned.
                if (controller.activeSession === session && controller.activeCaptureSession === captureSession) {
                    controller.applyMirror(controller.thunderCamera, mirrored)
                } else {
                    -2
                }
            }
            4 -> {
                (receiver as BeautyManager).processSelectedImages(arg as HomeActivity, p1 as MutableList<Uri>, extra as IPhotoGalleryPickerProvider.GalleryIntentParam)
                Unit
            }
            5 -> {
                val controller = receiver as Camera2ControlController
                val baseline = arg as CameraAwbBaseline
                val regions = extra as MutableList<MeteringRectangle?>?
                controller.applyAwbSettings(p1 as CaptureRequest.Builder, baseline, regions)
                Unit
            }
            6 -> {
                val cache = receiver as Camera2TextureCache
                val extraInfo = arg as ExtraInfo
                val token = extra as VideoInputToken
                val entry = p1 as CacheEntry
                // The token is read under cache.lock, the same lock object that guards
                // currentToken elsewhere, so the comparison sees a consistent value.
                val sameToken = synchronized(cache.lock) {
                    cache.currentToken == token
                }
                // A frame is delivered only for the current token; frames from a replaced input
                // return null and are dropped.
                if (sameToken) {
                    extraInfo.deliver(
                        CameraFrame(token, entry.data, entry.stride, entry.width, entry.height, VideoPixelFormat.NV21, entry.timestampNs)
                    )
                } else {
                    null
                }
            }
            7 -> {
                val futureFactory = receiver as (() -> CompletableFuture<*>?)?
                val binder = arg as CameraPreviewBinder
                val target = extra as VideoPreviewTarget
                try {
                    // The factory's future is used when the factory exists and returns non-null;
                    // otherwise preview is started directly on the binder's session ref.
                    futureFactory?.invoke()
                        ?: CameraCaptureServiceImpl.startPreview(binder.captureState.sessionRef, target)
                } catch (e: Throwable) {
                    // A synchronous throw from either path is turned into a failed future, so
                    // callers always get a future rather than an exception.
                    FutureUtils.failed(e)
                }
            }
            8 -> DataMethod.onTranslateCallback(receiver as DataMethod, arg as IApiModule.JsCallback, extra as Gson, p1 as String)
            9 -> {
                val dialog = receiver as UpgradeApkDialog
                val paramsFactory = arg as () -> HashMap<String, String>
                val strategy = extra as DefaultUpgradeStrategy
                val status = p1 as DownStatus
                // Order matters: log, then report with action "cancel" added to freshly built
                // params, then forward the status to the strategy.
                KLog.i(dialog.tag, "onUpgradeDialogDismiss: ${status.name}")
                val params = paramsFactory()
                params["action"] = "cancel"
                StatReporter.report(4, "updt/dialog/action", 0L, "-2", params)
                strategy.onDialogDismiss(status)
                Unit
            }
            10 -> {
                val capabilitySession = receiver as DefaultVideoCapabilitySession
                val config = arg as CameraCaptureConfig
                val format = extra as CameraCaptureFormat
                val cameraApi = p1 as CameraApi
                // Cameras that do not implement VideoSessionCamera get an UNSUPPORTED failed
                // future instead of a thrown exception.
                val camera = cameraApi as? VideoSessionCamera
                if (camera == null) {
                    DefaultVideoCapabilitySession.failedFuture(
                        VideoFailureReason.UNSUPPORTED,
                        "Camera \u672a\u63d0\u4f9b\u771f\u5b9e\u89c4\u683c\u914d\u7f6e\u5b8c\u6210\u534f\u8bae"
                    )
                } else {
                    // The returned future completes only after session initialization and the
                    // composed follow-up step both finish.
                    camera.initializeVideoSessionAsync(capabilitySession.sessionContext, config)
                        .thenCompose(FunctionAdapter(7, SessionInitLambda(18, camera, format)))
                }
            }
            11 -> {
                val videoSession = receiver as DefaultVideoSession
                val token = arg as VideoInputToken
                val preparedFrame = extra as PreparedVideoFrame
                val timestamp = p1 as Long
                // The frame's own timestamp and the call-time timestamp p1 are both passed to the
                // recorder, and p1 is also stored in the result mapper.
                videoSession.recorder.submitFrame(token, preparedFrame.frame.timestampNs, timestamp)
                    .thenApply(FunctionAdapter(11, TimestampLambda(timestamp, 0)))
            }
            12 -> {
                val content = receiver as OutgoingContent
                val requestHeader = arg as (String) -> String?
                val requestHeaderValues = extra as (String) -> List<String>?
                val name = p1 as String
                // Header lookup order: length and type come from the content itself, with an empty
                // string when absent. User-Agent checks content headers, then the request, then
                // "ktor-client". Any other name takes all content values, else the request's
                // values, joined with ";". For example, values ["a","b"] give "a;b", and no values
                // give "".
                when (name) {
                    "Content-Length" -> content.contentLength?.toString() ?: ""
                    "Content-Type" -> content.contentType?.toString() ?: ""
                    "User-Agent" -> content.headers["User-Agent"] ?: requestHeader("User-Agent") ?: "ktor-client"
                    else -> (content.headers.getAll(name) ?: requestHeaderValues(name) ?: emptyList()).joinToString(";")
                }
            }
            13 -> {
                (receiver as OfficialMaterialViewModel).runningJobs.remove(arg as String, extra as Job)
                Unit
            }
            14 -> {
                val manager = receiver as RtmpLiveManager
                val protocol = arg as PublishProtocol
                val ownerRef = extra as Ref.ObjectRef<ScreenOutputLease?>
                val nativeId = p1 as Int
                // The lease ref must be filled before this runs; otherwise this throws
                // UninitializedPropertyAccessException, which is not inside the try and so
                // propagates.
                val owner = ownerRef.element
                    ?: throw UninitializedPropertyAccessException("lateinit property owner has not been initialized")
                val future = CompletableFuture<Unit>()
                try {
                    // If the protocol's screen owner is no longer this lease, another path has
                    // already taken over, and the future completes successfully without doing
                    // anything.
                    if (manager.screenOwners[protocol] !== owner) {
                        future.complete(Unit)
                    } else {
                        // The native id must still match or be -1. For example, captured 5 with
                        // current 7 throws, and the catch below fails the future; a current value
                        // of -1 proceeds.
                        if (manager.nativeIdOf(protocol) != nativeId && manager.nativeIdOf(protocol) != -1) {
                            throw IllegalStateException("\u5f55\u5c4f\u53d1\u5e03owner\u5c1a\u672a\u9000\u51fa\u4f46native ID\u5df2\u53d8\u5316")
                        }
                        // Stream ids for this protocol are collected so a single StreamsStopped
                        // event can name all of them.
                        val streamIds = manager.publishState.value.streams
                            .filterValues { it.protocol == protocol }
                            .keys
                            .toList()
                        manager.events.tryEmit(RtmpPublishEvent.StreamsStopped(streamIds, "screen_capture_stopped"))
                        // If stopping fails, the future fails and the owner is not released,
                        // leaving it in place for a retry.
                        if (!manager.stopScreenPublisher(protocol)) {
                            future.completeExceptionally(IllegalStateException("\u5f55\u5c4f\u53d1\u5e03\u5668\u505c\u6b62\u671f\u95f4\u8eab\u4efd\u5df2\u53d8\u5316\uff0c\u4fdd\u7559owner\u5f85\u91cd\u8bd5"))
                        } else {
                            // Encoding observation is torn down only once no publisher remains.
                            // encodeObserver is cleared even if unregistering fails, but a failure
                            // returns early without releasing the owner.
                            if (!manager.hasActivePublishers()) {
                                manager.stopEncodeObserving()
                                val unregistered = manager.unregisterEncodeObserver()
                                manager.encodeObserver = null
                                if (!unregistered) {
                                    future.completeExceptionally(IllegalStateException("\u7f16\u7801\u89c2\u5bdf\u6ce8\u9500\u672a\u5b8c\u6210\uff0c\u4fdd\u7559\u5f55\u5c4fowner\u5f85\u91cd\u8bd5"))
                                    return future
                                }
                            }
                            // The owner is released only after every earlier step has succeeded.
                            manager.releaseScreenOwner(protocol)
                            future.complete(Unit)
                        }
                    }
                } catch (e: Throwable) {
                    future.completeExceptionally(e)
                }
                // The future is already complete when returned, because every path completes it
                // synchronously.
                future
            }
            15 -> {
                val action = receiver as () -> Any?
                val closeable = arg as AutoCloseable
                val completion = extra as CompletableFuture<Unit>
                try {
                    // The closeable is closed only after the action succeeds; if the action
                    // throws, it stays open and completion fails with that error.
                    action.invoke()
                    CloseUtils.close(closeable)
                    completion.complete(Unit)
                } catch (e: Throwable) {
                    completion.completeExceptionally(e)
                }
                Unit
            }
            16 -> {
                val activity = receiver as FragmentActivity
                val switchButton = arg as View
                val fragment = extra as StartModeNdiFragment
                // The branch does nothing unless p1 is true.
                if (p1 as Boolean) {
                    // The activity must be a HomeActivity, or the cast throws.
                    if ((activity as HomeActivity).hasAudioPermissions()) {
                        // The switch is toggled first, and its new selected state is then pushed
                        // to the fragment and the NDI connection so all three agree.
                        switchButton.isSelected = !switchButton.isSelected
                        fragment.onAudioSwitchChanged(switchButton.isSelected)
                        NdiOutputConnection.instance.setAudioEnabled(switchButton.isSelected)
                    } else {
                        // Without audio permission, a confirm dialog is shown instead, and the
                        // toggle is left to the dialog's confirm handler.
                        CommonDialogs.showConfirmDialog(
                            fragment.parentFragmentManager,
                            content = fragment.getString(2131886661),
                            onConfirm = PermissionDialogLambda(activity, 18, switchButton, fragment)
                        )
                    }
                }
                Unit
            }
            else -> {
                val dialog = receiver as VoiceChangerDialog
                val effect = arg as VoiceChangerEffect
                val manager = extra as VoiceChangerManager
                val audioPermissionGranted = p1 as Boolean
                KLog.i(dialog.TAG, "onRecordPressStart: effect=${effect.id}, audioPermissionGranted=$audioPermissionGranted")
                // Recording starts only if permission was granted, the dialog is still attached
                // with a view, and the press is still held.
                if (!audioPermissionGranted) {
                    Unit
                } else if (dialog.isAdded && dialog.view != null) {
                    // For example, if the user lets go while the permission prompt is open,
                    // isRecordPressing is false by the time this runs, so recording is skipped.
                    if (!dialog.isRecordPressing) {
                        KLog.i(dialog.TAG, "onRecordPressStart: released before granted, skip startRecord")
                        Unit
                    } else {
                        manager.startRecord(effect)
                        VoiceChangerReport.report(
                            "60143118",
                            "recordStart",
                            mapOf("spec_parm_config" to VoiceChangerReport.effectConfig(effect))
                        )
                        Unit
                    }
                } else {
                    KLog.i(dialog.TAG, "onRecordPressStart: dialog detached, skip startRecord")
                    Unit
                }
            }
        }
    }
}
