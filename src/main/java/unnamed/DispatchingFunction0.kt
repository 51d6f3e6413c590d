/*
 * Runs one of twenty-one small tasks, picked by caseId, against the captured target and two
 * arguments, and returns whatever that task yields: a future, a binding, a status code, a debug
 * string, or Unit. The tasks cover the camera and video session, Thunder engine listeners, update
 * install, NDI permission, RTMP publish and GL snapshot settings. Many of them take the lock of
 * the object they change, so the same state can be touched safely from other threads. The three
 * captured values are cast by position, so each caseId expects exactly the types its branch casts
 * to.
 */
package unnamed

import android.content.Context
import android.util.Size
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.duowan.appupdatelib.bean.UpdateEntity
import com.pelmezo.livesdk.ThunderCustomVideoSource
import com.pelmezo.livesdk.ThunderVideoEncodeParam
import com.pelmezo.livesdk.ThunderVideoEncoderConfiguration
import com.yy.yycampro.baselib.api.home.IStartWayService
import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService
import com.yy.yycampro.baselib.framework.baseview.MediaPermissionActivity
import com.yy.yycampro.camera.api.ICameraCaptureService
import com.yy.yycampro.camera.impl.CameraCaptureServiceImpl
import com.yy.yycampro.camera.impl.capture.CameraPreviewSnapshot
import com.yy.yycampro.camera.impl.capture.CameraSession
import com.yy.yycampro.egl.core.GlFramebuffer
import com.yy.yycampro.home.impl.camera.AppCameraController
import com.yy.yycampro.home.impl.camera.LegacyThunderCameraAdapter
import com.yy.yycampro.home.impl.thunder.texture.api.CanvasSize
import com.yy.yycampro.home.main.ui.bottom.VideoFPS
import com.yy.yycampro.home.main.ui.bottom.VideoResolution
import com.yy.yycampro.home.main.ui.startway.ndi.StartModeNdiFragment
import com.yy.yycampro.home.main.ui.startway.pc.PcLiveManager
import com.yy.yycampro.home.main.ui.startway.rtmp.PublishOwner
import com.yy.yycampro.home.main.ui.startway.rtmp.RtmpLiveManager
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol
import com.yy.yycampro.home.main.ui.startway.ultron.IUltronManager
import com.yy.yycampro.person.main.appupdate.DefaultUpgradeStrategy
import com.yy.yycampro.person.main.appupdate.UpgradeApkDialog
import com.yy.yycampro.video.adapter.thunder.ThunderVideoSourceOwner
import com.yy.yycampro.video.api.VideoInputMode
import com.yy.yycampro.video.api.VideoScaleMode
import com.yy.yycampro.video.api.VideoSessionState
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import com.yy.yycampro.video.pipeline.VideoGlPipeline

import java.io.File
import java.util.concurrent.CompletableFuture

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow

import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi

// Runs one of several small tasks, chosen by caseId, on the captured target and arguments.
class DispatchingFunction0: Function0<Any?> {
    /**
     * Picks the branch in invoke; any value outside 0 to 20 runs the final snapshot-settings
     * branch.
     */
    @JvmField
    val caseId: Int
    /**
     * Object the chosen branch acts on; it is cast to a different type in each branch, and a
     * mismatch throws ClassCastException inside invoke.
     */
    @JvmField
    val target: Any?
    @JvmField
    val firstArg: Any?
    @JvmField
    val secondArg: Any?

    constructor(target: Any?, caseId: Int, firstArg: Any?, secondArg: Any?) {
        // Stores the values only; nothing runs until invoke, so the same instance can be built now
        // and run later, or more than once.
        this.caseId = caseId
        this.target = target
        this.firstArg = firstArg
        this.secondArg = secondArg
    }

    /**
     * Each branch casts its inputs and yields the value of its when arm, or returns early, as the
     * result of the call.
     */
    override fun invoke(): Any? {
        return when (caseId) {
            0 -> {
                val b: ChunkQueue = target as ChunkQueue
                val c: ByteArray = firstArg as ByteArray
                // The append and the closed check share the queue's monitor, so a chunk added at
                // the moment the queue closes is either queued or dropped, never half-added; a
                // closed queue drops it silently.
                synchronized(b) {
                    if (!b.closed) {
                        b.chunks.addLast(c)
                    }
                }
                throw NullPointerException()
            }
            1 -> {
                val b: ThunderVideoSourceController = target as ThunderVideoSourceController
                // The expected current binding; null means the caller does not care which binding
                // is installed now.
                val c: ThunderVideoSourceBinding? = firstArg as ThunderVideoSourceBinding?
                val d: ThunderCustomVideoSource = secondArg as ThunderCustomVideoSource
                val d1: ThunderVideoSourceController.Binding? = synchronized(b.lock) { b.currentBinding }
                // A non-null c that no longer matches the installed handle marks a stale request,
                // so the call returns null and changes nothing.
                if (c != null && d1?.handle != c) {
                    return null
                }

                val kv: ThunderVideoSourceBinding = synchronized(b.lock) {
                    // The sequence is bumped even if the attach below fails, so each attempt gets
                    // a distinct number and a failed one uses a number up.
                    b.sequence += 1L
                    ThunderVideoSourceBinding("video-framework-camera", b.sequence, ThunderVideoSourceOwner.BASE)
                }

                val b1: ThunderCustomVideoSource? = synchronized(b.lock) { b.externalBinding?.source }
                // An external binding's source takes precedence, so d is attached only when there
                // is none; a nonzero attach result returns null and leaves currentBinding as it
                // was.
                if (b1 == null && b.attachSource(d) != 0) {
                    return null
                }

                synchronized(b.lock) {
                    b.currentBinding = ThunderVideoSourceController.Binding(kv, d)
                }

                // The old source is stopped only when it is neither the new source nor the
                // external one. For example, old A, new B and no external source stops A; old B
                // and new B stops nothing.
                if (d1 != null) {
                    val b2: ThunderCustomVideoSource = d1.source
                    val b3: ThunderCustomVideoSource? = if (b2 !== d && b2 !== b1) b2 else null
                    if (b3 != null) {
                        ThunderVideoSourceController.stopSource(b3)
                    }
                }

                // Callers get the new binding handle, which they can pass back as c later to prove
                // they still own the source.
                return kv
            }
            2 -> {
                val b: AppCameraController = target as AppCameraController
                val c: LegacyThunderCameraAdapter = firstArg as LegacyThunderCameraAdapter
                val d: LegacyCameraTask = secondArg as LegacyCameraTask
                // The adapter is stored before the task runs, so the task already sees it; a zero
                // result then starts an async preview stop and a nonzero code comes back as an
                // already completed future, so the caller always gets a future.
                synchronized(b.lock) {
                    b.legacyAdapter = c
                    val e: Int = (d.invoke() as Number).toInt()
                    if (e == 0) {
                        c.stopPreviewAsync()
                    } else {
                        CompletableFuture.completedFuture(e)
                    }
                }
            }
            3 -> {
                val b: AppCameraController = target as AppCameraController
                val c: LegacyCameraTask = firstArg as LegacyCameraTask
                val d: LegacyThunderCameraAdapter = secondArg as LegacyThunderCameraAdapter
                // Unlike the previous branch, the adapter is stored only when the task returns 0,
                // so a failing task leaves the old adapter in place; the result is still a future
                // either way.
                synchronized(b.lock) {
                    val e: Int = (c.invoke() as Number).toInt()
                    if (e != 0) {
                        CompletableFuture.completedFuture(e)
                    } else {
                        b.legacyAdapter = d
                        d.stopPreviewAsync()
                    }
                }
            }
            4 -> {
                val b: ((Boolean) -> Unit)? = target as ((Boolean) -> Unit)?
                val c: MediaPermissionActivity = firstArg as MediaPermissionActivity
                val d: String = secondArg as String
                // The callback is told false first, then the card keyed by d is removed; a null
                // callback skips only the first step.
                if (b != null) {
                    b.invoke(false)
                }

                c.removeCard(d)
                Unit
            }
            5 -> {
                val b: CameraSession = target as CameraSession
                val c: YuvFrameObserver? = firstArg as YuvFrameObserver?
                val d: CameraPreviewSnapshot = secondArg as CameraPreviewSnapshot
                // These values are used only in the log line; the decision below reads the same
                // state again.
                val hasCamera: Boolean = b.cameraState().device != null
                val observe: Boolean = c != null
                val capturing: Boolean = b.shouldStart
                val restartCapture: Boolean = b.shouldStart && hasCamera
                b.logger.info("setYuvFrameObserver enabled=$observe" + " shouldStart=$capturing" + " cameraOpen=$hasCamera" + " willRestart=$restartCapture")
                // Capture restarts only while it should run and a camera device is open, and only
                // when YUV consumption flips. For example, no observer in the active config and a
                // new observer in routing gives false versus true, so it restarts; an attached
                // texture consumer keeps the requested side true even with no observer.
                if (b.shouldStart && hasCamera) {
                    val previousConsumes: Boolean = b.frameRouting.activeConfig.yuvObserver != null
                    val routing = b.frameRouting
                    val requestedConsumes: Boolean = routing.yuvObserver != null || b.textureConsumerAttached
                    if (previousConsumes != requestedConsumes) {
                        b.restartCapture(d)
                    }
                }
                Unit
            }
            6 -> {
                val b: ThunderEngineApiProxy.ActiveSession = target as ThunderEngineApiProxy.ActiveSession
                // Completed at the end, with the first failure or with Unit, so callers can wait
                // for the whole teardown.
                val c: CompletableFuture<Unit> = firstArg as CompletableFuture<Unit>
                val d = (secondArg as ThunderEngineApiProxy).errorHandler
                var firstFailure: Throwable? = null
                val engine: IAthThunderEngineApi = b.engine
                // Iterates a copy, so removing matched entries from the live list inside the loop
                // cannot upset the iteration; a listener whose engine removal throws stays in both
                // lists.
                for (textureSink: GlVideoTextureSink in b.previewListeners.toList()) {
                    try {
                        engine.removePreviewListener(textureSink)
                        b.previewListeners.removeAll(ListenerMatcher(textureSink, 1))
                        b.wrappedListeners.removeAll(ListenerMatcher(textureSink, 2))
                    } catch (error: Throwable) {
                        // The first error is kept and later distinct ones are attached as
                        // suppressed; the identity check avoids suppressing an exception into
                        // itself, which Throwable.addSuppressed rejects.
                        var failure: Throwable? = firstFailure
                        if (failure == null) {
                            failure = error
                        } else if (failure !== error) {
                            failure.addSuppressed(error)
                        }
                        firstFailure = failure
                        try {
                            // The handler is told about every error, and anything it throws is
                            // swallowed so the rest of the teardown still runs.
                            d.invoke(error)
                        } catch (ignored: Throwable) {
                        }
                    }

                }

                // The flag is cleared only once the engine accepts the null observer, so a failed
                // unregister leaves it set.
                if (b.released) {
                    try {
                        engine.registerVideoCaptureFrameObserver(null)
                        b.released = false
                    } catch (error: Throwable) {
                        var failure: Throwable? = firstFailure
                        if (failure == null) {
                            failure = error
                        } else if (failure !== error) {
                            failure.addSuppressed(error)
                        }
                        firstFailure = failure
                        try {
                            d.invoke(error)
                        } catch (ignored: Throwable) {
                        }
                    }

                }

                // Same pattern for the texture observer: the closing flag stays set if
                // unregistering throws.
                if (b.closing) {
                    try {
                        engine.registerVideoCaptureTextureObserver(null)
                        b.closing = false
                    } catch (error: Throwable) {
                        var failure: Throwable? = firstFailure
                        if (failure == null) {
                            failure = error
                        } else if (failure !== error) {
                            failure.addSuppressed(error)
                        }
                        firstFailure = failure
                        try {
                            d.invoke(error)
                        } catch (ignored: Throwable) {
                        }
                    }

                }

                // Every step runs even after an earlier one fails, and only the first failure
                // (with later ones suppressed) reaches the future.
                val failure: Throwable? = firstFailure
                if (failure == null) {
                    c.complete(Unit)
                } else {
                    c.completeExceptionally(failure)
                }
                Unit
            }
            7 -> {
                val b: ThunderEngineApiProxy = target as ThunderEngineApiProxy
                val c: ThunderEngineApiProxy.ActiveSession = firstArg as ThunderEngineApiProxy.ActiveSession
                val d: (ThunderEngineApiProxy.ActiveSession) -> Unit = secondArg as (ThunderEngineApiProxy.ActiveSession) -> Unit
                // A session that needs reinit is skipped entirely; the flag is read under the
                // proxy lock, but the action below runs outside it.
                if (synchronized(b.lock) { c.needsReinit }) {
                    return Unit
                }
                try {
                    d.invoke(c)
                } catch (error: Throwable) {
                    // The error is stored on the session only while its close future is still
                    // pending, merged with any earlier failure the same way as above; the error
                    // handler is notified either way.
                    if (!c.closeFuture.isDone) {
                        var failure: Throwable? = c.failure
                        if (failure == null) {
                            failure = error
                        } else if (failure !== error) {
                            failure.addSuppressed(error)
                        }
                        c.failure = failure
                    }
                    try {
                        b.errorHandler.invoke(error)
                    } catch (ignored: Throwable) {
                    }
                }
                Unit
            }
            // Delegates to a static helper on the service, and its return value becomes this
            // call's result.
            8 -> CameraCaptureServiceImpl.enqueueSharedTask(target as CameraCaptureServiceImpl, firstArg as DefaultVideoSession, secondArg as () -> Any?)
            9 -> CameraCaptureServiceImpl.describeFrameObserver(target as FrameObserverKey, firstArg as FrameObserver, secondArg as CameraCaptureServiceImpl)
            10 -> {
                val b: CameraModuleService = target as CameraModuleService
                val c: View = firstArg as View
                val d: CameraCaptureConfig = secondArg as CameraCaptureConfig
                // Both values are read from the module service at call time, so the canvas uses
                // whatever service and context it holds then.
                val captureService: ICameraCaptureService = b.captureService
                val context: Context = b.appContext
                captureService.setLocalVideoCanvas(context, c, d)
            }
            11 -> {
                val b: VideoSessionController = target as VideoSessionController
                val c: CameraModuleService = firstArg as CameraModuleService
                val d: CameraCaptureConfig = secondArg as CameraCaptureConfig
                // The async initialisation's return value is passed back unchanged as this call's
                // result.
                b.initializeVideoSessionAsync(c.appContext, d)
            }
            12 -> {
                val b: DefaultUpgradeStrategy = target as DefaultUpgradeStrategy
                val c: UpdateEntity = firstArg as UpdateEntity
                val d: File = secondArg as File
                val dialog: UpgradeApkDialog? = b.dialogFragment
                // The dialog is told the download finished, if one is showing, before the install
                // starts; a null dialog skips only that step.
                if (dialog != null) {
                    dialog.onDownloadComplete()
                }
                DefaultUpgradeStrategy.installApk(c, d)
                Unit
            }
            13 -> {
                val b: DefaultVideoSession = target as DefaultVideoSession
                val c: List<VideoInputHandle> = firstArg as List<VideoInputHandle>
                val d: Ref.BooleanRef = secondArg as Ref.BooleanRef
                // Every input is detached at once and the futures are combined, so the mapping
                // below runs only after all detaches end; an empty list gives an empty array to
                // allOf.
                val futures: Array<CompletableFuture<*>> = c.map { b.detachInput(it) }.toTypedArray()
                val future = b.allOf(*futures)
                val mapper = BooleanRefFunction(d, 1)
                future.thenApply(FunctionAdapter(14, mapper))
            }
            14 -> {
                val b: Ref.BooleanRef = target as Ref.BooleanRef
                val c: DefaultVideoSession = firstArg as DefaultVideoSession
                val d: Ref.BooleanRef = secondArg as Ref.BooleanRef
                // If the captured flag is false, nothing is stopped and an already completed
                // future is returned.
                if (!b.element) {
                    return CompletableFuture.completedFuture(Unit)
                }
                // The retain choice is written into d so the caller can read which way the
                // pipeline was stopped; true stops with stopPipeline(true), false with
                // stopPipeline(false).
                d.element = c.retainOutput
                return if (d.element) c.pipeline.stopPipeline(true) else c.pipeline.stopPipeline(false)
            }
            15 -> {
                val b: DefaultVideoSession = target as DefaultVideoSession
                val c: Throwable? = firstArg as Throwable?
                val d: Throwable? = secondArg as Throwable?
                val e: Throwable? = DefaultVideoSession.mergeFailures(c, d)
                val d1: MutableStateFlow<VideoSessionInfo> = b.sessionInfo
                val current: VideoSessionInfo = d1.value as VideoSessionInfo
                // A clean release ends in RELEASED with no error message; any failure leaves the
                // session STOPPING with its message and cleanupPending set.
                val sessionState: VideoSessionState = if (e == null) VideoSessionState.RELEASED else VideoSessionState.STOPPING
                val cleanupPending: Boolean = e != null
                d1.value = current.copy(state = sessionState, errorMessage = e?.message, cleanupPending = cleanupPending)
                // The release future is read under futureLock but completed outside it.
                val j: CompletableFuture<Unit>? = synchronized(b.futureLock) { b.releaseFuture }
                if (e == null) {
                    if (j != null) {
                        j.complete(Unit)
                    }
                    // Only a clean release closes the command channel and cancels the scope, so
                    // after a failure both stay usable.
                    b.commandChannel.close()
                    b.scope.cancel()
                } else {
                    // On failure the releasing flag is cleared and the failure is passed to the
                    // release future.
                    b.releasing = false
                    if (j != null) {
                        j.completeExceptionally(e)
                    }
                }
                Unit
            }
            16 -> {
                val b: PcLiveManager = target as PcLiveManager
                val c: CompletableFuture<*> = firstArg as CompletableFuture<*>
                val d: Any? = secondArg
                synchronized(b.mTaskLock) {
                    // The timeout is cancelled only if the pending task is still this exact future
                    // (identity check), so an older call finishing late cannot cancel a newer
                    // task's timeout.
                    if (b.calledTaskFuture === d) {
                        b.timeoutJob?.cancel()
                    }
                }
                val mapper = PcResultMapper(7)
                // The returned future carries the mapped result of c; the timeout decision above
                // does not wait for it.
                return c.thenApply(FunctionBridge(6, mapper))
            }
            17 -> {
                val b: RtmpLiveManager = target as RtmpLiveManager
                val c: String = firstArg as String
                val d: PublishOwner = secondArg as PublishOwner
                KLog.i("RtmpLiveManager", "startRtmpPublish mPublishId = ${b.mPublishId}, url = $c")
                val protocol: PublishProtocol = PublishProtocol.RTMP
                // A disabled protocol returns -1 at once. A publish id of -1 means no stream yet,
                // so a new publish starts; otherwise the URL is added to the running publish.
                if (b.isProtocolEnabled(protocol)) {
                    if (b.mPublishId == -1) {
                        // start live type 1 is screen recording
                        val isScreenRecordMode: Boolean = (b.dependencies.startWayService.invoke() as IStartWayService?)?.currentStartLiveType?.value == 1
                        val videoMetaDimensions: VideoMeta.VideoInfo
                        if (isScreenRecordMode) {
                            val isLandscape: Boolean = (b.dependencies.screenRecordService.invoke() as IScreenRecordService?)?.isScreenRecordLandscape() == true
                            // Screen-record metadata comes from the canvas size for the recording
                            // orientation, with a fixed 4000 and a frame rate of 20, instead of
                            // the current camera fps.
                            val canvasSize: CanvasSize = if (isLandscape) CanvasSize.LANDSCAPE else CanvasSize.DEFAULT_PORTRAIT
                            videoMetaDimensions = VideoMeta.VideoInfo(canvasSize.width, canvasSize.height, 4000, 20)
                            KLog.i("RtmpLiveManager", "startRtmpPublish screen record mode, canvasSize=$canvasSize")
                        } else {
                            val defaultEncoderParam: ThunderVideoEncodeParam? = b.thunderApi()?.getVideoEncoderParam(ThunderVideoEncoderConfiguration())
                            val currentFps: VideoFPS = b.thunderApi()?.currentFps ?: VideoFPS.DEFAULT
                            val resolution: VideoResolution? = b.thunderApi()?.currentVideoResolution
                            val captureOrientation: Int = b.thunderApi()?.videoCaptureOrientation ?: 0
                            val width: Int? = resolution?.getActualWidth(captureOrientation)
                            val height: Int? = resolution?.getActualHeight(captureOrientation)
                            // Each side falls back in turn: actual resolution for the capture
                            // orientation, then the encoder default, then 720 by 1280. For
                            // example, with no resolution and no encoder param the stream is
                            // 720x1280 at the current fps.
                            videoMetaDimensions = VideoMeta.VideoInfo(width ?: defaultEncoderParam?.width ?: 720, height ?: defaultEncoderParam?.height ?: 1280, 4000, currentFps.value)
                            KLog.i("RtmpLiveManager", "startRtmpPublish camera mode, resolution=${width}x$height")
                        }
                        val videoMetaData: VideoMeta = VideoMeta(VideoMeta.AudioInfo(128, 2, 44100), videoMetaDimensions)
                        val manager: IUltronManager? = b.ultronManager()
                        // A missing manager leaves the id at -1, the same as a failed start.
                        b.mPublishId = manager?.startRtmpPublish(c, videoMetaData) ?: -1
                        // The id is recorded per protocol only when it is valid and the protocol
                        // is active.
                        if (b.mPublishId >= 0 && b.activeProtocols.containsKey(protocol)) {
                            b.publishIds.put(protocol, b.mPublishId)
                        }
                        if (b.mPublishId == -1) {
                            KLog.e("RtmpLiveManager", "startRtmpPublish failed to get publishId")
                            return -1
                        }
                        b.currentVideoInfo = videoMetaDimensions
                        b.recordPublishUrl(c, protocol, d)
                        // The state copy is written under the state object's monitor so the id is
                        // updated as one step.
                        synchronized(b.state) { b.state.value = (b.state.value as RtmpManagerState).copy(mPublishId = b.mPublishId) }
                        val startedPublishId: Int = b.mPublishId
                        val published: Boolean = try {
                            b.startPublishMonitor()
                            true
                        } catch (error: Throwable) {
                            // A monitor failure goes to the failure handler with the id just
                            // started, and the call returns -1.
                            b.handlePublishFailure(PublishProtocol.RTMP, startedPublishId, c, error)
                            false
                        }
                        if (!published) {
                            return -1
                        }
                        KLog.i("RtmpLiveManager", "registerEventListener")
                        // The event listener is added only after the monitor started, so a failed
                        // start never registers it.
                        b.ultronManager()?.addUltronEventListener(b.ultronEventListener)
                        val mode: String = if (isScreenRecordMode) "screen_record" else "camera"
                        val publishId: Int = b.mPublishId
                        val width2: Int = videoMetaDimensions.width
                        val height2: Int = videoMetaDimensions.height
                        val fps: Int = videoMetaDimensions.fps
                        val bitrateKbps: Int = videoMetaDimensions.bitrateKbps
                        val builder = StringBuilder("startRtmpPublish success mode=$mode, publishId=$publishId, videoMetaData = ")
                        builder.append(width2)
                        builder.append(" - ")
                        builder.append(height2)
                        builder.append(" - ")
                        builder.append(fps)
                        builder.append(" - ")
                        builder.append(bitrateKbps)
                        builder.append(", audioMeatData = 2 - 44100 - 128")
                        KLog.i("RtmpLiveManager", builder.toString())
                        // 0 reports a successful new publish.
                        return 0
                    }
                    val currentRtmpInfo: RtmpInfo? = (b.state.value as RtmpManagerState).urlInfos[c]
                    // A URL already recorded under RTMP is skipped with 0; otherwise it is
                    // recorded first and removed again if adding it fails, so the state only keeps
                    // URLs that were really added.
                    if (currentRtmpInfo?.protocol != protocol) {
                        b.recordPublishUrl(c, protocol, d)
                        val manager: IUltronManager? = b.ultronManager()
                        // Stays -1 when there is no manager, which also removes the just-recorded
                        // URL.
                        var addResult: Int = -1
                        if (manager != null) {
                            addResult = manager.addRtmpPublishUrl(b.mPublishId, true, c)
                        }
                        if (addResult != 0) {
                            b.removePublishUrl(c)
                        }
                        KLog.i("RtmpLiveManager", "startRtmpPublish addUrl result = $addResult, url = $c")
                        return addResult
                    }
                    KLog.i("RtmpLiveManager", "startRtmpPublish url already publishing, skip addUrl, url = $c")
                    return 0
                }
                return -1
            }
            18 -> {
                val b: FragmentActivity = target as FragmentActivity
                val c: View = firstArg as View
                val d: StartModeNdiFragment = secondArg as StartModeNdiFragment
                // The view action is built now but runs only inside the audio permission callback;
                // target must be a MediaPermissionActivity or the cast throws.
                val onGranted = ViewActionFunction(9, c, d)
                (b as MediaPermissionActivity).checkAudioPermissions {
                    onGranted.invoke()
                }
                Unit
            }
            19 -> {
                val b: String = target as String
                val c: VideoGlPipeline = firstArg as VideoGlPipeline
                val d: FloatArray = secondArg as FloatArray
                val ultronMirrorH: Boolean = c.config.mirrorEnabled
                val previewMirrorH: Boolean? = c.preview?.mirrorHorizontally
                // Takes entries 0, 1, 4 and 5; if d is a column-major 4x4 matrix as GL uses, these
                // are the upper-left 2x2 block that holds rotation and mirroring, and d needs at
                // least six entries.
                val f1: Float = d[0]
                val f2: Float = d[1]
                val f3: Float = d[4]
                val f4: Float = d[5]
                // The string is built and returned, not logged here.
                StringBuilder("render 方向 ").append(b).append(" mirror=").append(ultronMirrorH).append(" previewMirror=").append(previewMirrorH).append(" mtx=[").append(f1).append(",").append(f2).append(",").append(f3).append(",").append(f4).append("]").toString()
            }
            20 -> {
                val b: VideoInputToken = target as VideoInputToken
                val c: VideoSourceInfo = firstArg as VideoSourceInfo
                val d: VideoGlPipeline = secondArg as VideoGlPipeline
                val sourceId: String = b.sourceId
                val sourceEpoch: Long = b.sourceEpoch
                val inputMode: VideoInputMode = c.inputMode
                val physicalWidth: Int = c.width
                val physicalHeight: Int = c.height
                val fps: Int = c.fps
                val rotation: Int = c.rotationDegrees
                val outputWidth: Int = d.config.width
                val outputHeight: Int = d.config.height
                val outputFps: Int = d.config.fps
                // The pipeline always crops its input to the output size.
                val scaleMode: VideoScaleMode = VideoScaleMode.CENTER_CROP
                // Preview fields are null when no preview is set and then print as "null" in the
                // string.
                val previewWidth: Int? = d.preview?.width
                val previewHeight: Int? = d.preview?.height
                val previewScaleMode: VideoScaleMode? = d.preview?.scaleMode
                StringBuilder().append("准备输入 source=").append(sourceId).append(" epoch=").append(sourceEpoch).append(" mode=").append(inputMode).append(" physical=").append(physicalWidth).append("x").append(physicalHeight).append("@").append(fps).append(" rotation=").append(rotation).append(" output=").append(outputWidth).append("x").append(outputHeight).append("@").append(outputFps).append(" scale=").append(scaleMode).append(" preview=").append(previewWidth).append("x").append(previewHeight).append(" previewScale=").append(previewScaleMode).toString()
            }
            else -> {
                // Also reached by any caseId outside 0 to 20.
                val b: VideoGlPipeline = target as VideoGlPipeline
                val c = firstArg as ((VideoTextureFrame) -> Unit)?
                val d = secondArg as Size?
                b.snapshotSink = c
                b.snapshotPolicy = d
                // Resetting the last snapshot time means no earlier snapshot time carries over
                // into the new settings.
                b.lastSnapshotNs = Long.MIN_VALUE
                // With no sink, the framebuffer is released and the size set to 0 by 0, so a later
                // sink starts from no target at all.
                if (c == null) {
                    val n1: GlFramebuffer? = b.snapshotTarget
                    if (n1 != null) {
                        n1.release()
                    }
                    b.snapshotTarget = null
                    b.snapshotSize = Size(0, 0)
                }
                // Stats are refreshed after every change, whether a sink was set or cleared.
                b.updateStats()
                Unit
            }
        }
    }
}
