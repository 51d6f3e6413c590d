/*
 * Selects the video source that feeds a shared DefaultVideoSession and keeps the capture
 * configuration in step with what the camera actually negotiated. A selection is checked and
 * recorded under the callback dispatcher's lock, then queued as work on the shared session, which
 * may negotiate a Camera2 switch format, builds the input and output frame formats and hands them
 * to the session's control thread. When that future completes, the lock is taken again to clear
 * the pending entry, publish an error state or fold the negotiated size and rate back into the
 * config. A command generation counter and the stop-completion future keep late completions from
 * overwriting newer commands or a stop in progress.
 */
package com.yy.yycampro.camera.impl

import com.yy.yycampro.camera.api.CameraCaptureOrientation
import com.yy.yycampro.camera.api.ICameraCaptureService
import com.yy.yycampro.camera.impl.capture.Camera2VideoSource
import com.yy.yycampro.camera.impl.capture.CameraPreviewBinder
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import com.yy.yycampro.video.api.VideoSessionState
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.jvm.internal.Ref
import tv.athena.annotation.ServiceRegister
import unnamed.CallbackDispatcher
import unnamed.CameraCaptureConfig
import unnamed.CameraCaptureFormat
import unnamed.CommonHelpers
import unnamed.FrameFormat
import unnamed.FrameObserverKey
import unnamed.FrameObserverOptions
import unnamed.FrameProcessor
import unnamed.FrameSpec
import unnamed.VideoSessionSnapshot
import unnamed.VideoSource
import unnamed.VideoSourceSelection

@ServiceRegister(serviceInterface = ICameraCaptureService::class)
class CameraCaptureServiceImpl : ICameraCaptureService {
    /**
     * Read at selection time and compared again on completion; a result whose captured generation
     * no longer matches is treated as stale and changes no state.
     */
    @Volatile private var captureCommandGeneration = 0L
    /**
     * Non-null while a stop is outstanding; completions then skip all state updates, and a
     * selection clears it only after the stop-pending check has passed.
     */
    @Volatile private var captureStopCompletion: CompletableFuture<Unit>? = null
    @Volatile private var frameProcessor: FrameProcessor? = null
    /**
     * Spec and future of the selection still in flight, so a repeated request for the same spec
     * shares one future instead of queueing again.
     */
    private var pendingSelection: Pair<VideoSource, CompletableFuture<VideoSourceSelection>>? = null
    private var retiringResources: RetiringResources? = null
    @Volatile private var selectedSpec: VideoSource? = null
    /**
     * Forces format negotiation on the next Camera2 selection even when the caller did not ask for
     * it; cleared once a negotiated format is adopted.
     */
    private var standbySwitchFormatPending = false
    @Volatile private var texturePipelineEnabled = false
    @Volatile internal var videoSession: DefaultVideoSession? = null
    /**
     * Always false, so an adjusted output format is only derived when no independent output config
     * is set.
     */
    private val followCameraSwitchFormat = false
    private val callbackDispatcher = CallbackDispatcher()
    private val _sourceState = MutableStateFlow(VideoSessionSnapshot(VideoSessionState.IDLE))
    @Volatile private var config: CameraCaptureConfig = CameraCaptureConfig()
    private val frameObservers = CopyOnWriteArrayList<FrameObserverRegistration>()
    @Volatile private var independentOutputConfig: FrameSpec? = null


    /**
     * Turns an exception thrown while building the future into a failed future, so callers always
     * get a future back.
     */
    private fun releaseCall(action: () -> CompletableFuture<Unit>): CompletableFuture<Unit> {
        return runCatching(action).getOrElse { CommonHelpers.failedFuture(it) }
    }

    private class RetiringResources {
        var session: DefaultVideoSession? = null
        var previewBinding: CameraPreviewBinder? = null
        var cameraSource: Camera2VideoSource? = null
        var released = false
    }

    /**
     * Equality covers both observer and options, so list lookups match only on the exact pair.
     */
    private data class FrameObserverRegistration(
        val observer: FrameObserverKey,
        val options: FrameObserverOptions
    )

    private fun selectSharedSource(
        spec: VideoSource,
        expectedCommandGeneration: Long? = null,
        negotiateCameraSwitch: Boolean = false
    ): CompletableFuture<VideoSourceSelection> {
        val shared = checkNotNull(videoSession)
        /**
         * Mutable holders let the queued work and the completion callback share values set at
         * different times and on different threads.
         */
        val controlFuture = Ref.ObjectRef<CompletableFuture<VideoSourceSelection>>()
        val actionCommandGeneration = Ref.LongRef()
        val negotiatedFormat = Ref.ObjectRef<CameraCaptureFormat?>()
        try {
            synchronized(callbackDispatcher.lock) {
                // A caller holding an older generation, for example 5 after the counter has moved
                // to 6, gets a cancelled future and nothing is queued.
                if (expectedCommandGeneration != null && expectedCommandGeneration != captureCommandGeneration) {
                    return CompletableFuture<VideoSourceSelection>().apply {
                        completeExceptionally(CancellationException("采集配置已被停止取消"))
                    }
                }
                if (captureStopPending()) {
                    return CompletableFuture<VideoSourceSelection>().apply {
                        completeExceptionally(
                            VideoSessionException(
                                VideoFailureReason.BUSY,
                                "相机输入尚未真实停止"
                            )
                        )
                    }
                }
                captureStopCompletion = null
                actionCommandGeneration.element = captureCommandGeneration
                // A duplicate request returns the earlier future as is, without taking a new
                // snapshot of config or output.
                pendingSelection?.let { (pendingSpec, result) ->
                    if (pendingSpec == spec) return result
                }
                selectedSpec = spec
                // Config and output are read under the lock so the queued work uses the values
                // from call time, not later edits.
                val requested = config
                val output = outputConfig()
                val switchesFormat =
                    spec is VideoSource.Camera2Source && (negotiateCameraSwitch || standbySwitchFormatPending)
                // A processor that cannot be queried is treated as renderable.
                val requiresRendererBarrier = texturePipelineEnabled &&
                    runCatching { frameProcessor?.isRenderable() == true }.getOrDefault(true)
                val future = enqueueShared(shared, "selectSource:${spec.id}") {
                    runCatching {
                        val switchFormat =
                            if (switchesFormat) negotiateSwitchFormat(spec as VideoSource.Camera2Source, requested) else null
                        negotiatedFormat.element = switchFormat
                        val width = switchFormat?.width ?: requested.width
                        val height = switchFormat?.height ?: requested.height
                        val fps = switchFormat?.fps ?: requested.fps
                        // Maps orientation to clockwise degrees, for example LANDSCAPE to 90 and
                        // PORTRAIT_UPSIDE_DOWN to 180.
                        val orientation = when (requested.orientation) {
                            CameraCaptureOrientation.PORTRAIT -> 0
                            CameraCaptureOrientation.LANDSCAPE -> 90
                            CameraCaptureOrientation.PORTRAIT_UPSIDE_DOWN -> 180
                            CameraCaptureOrientation.LANDSCAPE_UPSIDE_DOWN -> 270
                        }
                        val inputSpec = FrameFormat(width, height, fps, orientation, requiresRendererBarrier)
                        // USB sources are always delivered in landscape dimensions.
                        val outputSpec = if (spec is VideoSource.UsbSource) {
                            // For example, 720x1280 becomes 1280x720, while 1920x1080 stays
                            // unchanged.
                            val longEdge = maxOf(width, height)
                            val shortEdge = minOf(width, height)
                            inputSpec.copy(width = longEdge, height = shortEdge)
                        } else {
                            inputSpec
                        }
                        // With output at 1280x720 at 30 fps and a negotiated 1920x1080 at 30, the
                        // output is copied as 1920x1080 at 30; if every field matches, this stays
                        // null and the plain overload is used.
                        val adjustedOutputSpec = if (
                            switchFormat != null &&
                            (independentOutputConfig == null || followCameraSwitchFormat) &&
                            (
                                switchFormat.width != output.width ||
                                    switchFormat.height != output.height ||
                                    switchFormat.fps != output.framesPerSecond
                                )
                        ) {
                            output.copy(
                                width = switchFormat.width,
                                height = switchFormat.height,
                                framesPerSecond = switchFormat.fps
                            )
                        } else {
                            null
                        }
                        val selectionFuture = CompletableFuture<VideoSourceSelection>()
                        // Checked before queueing so a released session fails at once; enqueue
                        // returning false covers a session whose control queue has closed.
                        if (shared.released.get()) {
                            return@enqueueShared DefaultVideoSession.failed(
                                VideoFailureReason.RELEASED,
                                "会话已释放"
                            )
                        }
                        val enqueued = shared.enqueue {
                            if (adjustedOutputSpec != null) {
                                shared.selectOnControlThread(
                                    spec,
                                    outputSpec,
                                    selectionFuture,
                                    adjustedOutputSpec
                                )
                            } else {
                                shared.selectOnControlThread(spec, outputSpec, selectionFuture)
                            }
                        }
                        if (!enqueued) {
                            return@enqueueShared DefaultVideoSession.failed(
                                VideoFailureReason.RELEASED,
                                "会话控制已关闭"
                            )
                        }
                        // Completed by the control thread through selectOnControlThread, not here.
                        selectionFuture
                    }.getOrElse { CommonHelpers.failedFuture(it) }
                }
                controlFuture.element = future
                pendingSelection = spec to future
            }
        } finally {
            // Runs after the synchronized block exits, including on the early returns, so
            // callbacks queued under the lock are delivered without it being held.
            callbackDispatcher.dispatchPending()
        }
        /**
         * May run on whatever thread completes the future, so all shared state is touched again
         * only under the lock.
         */
        controlFuture.element!!.whenComplete { _, error ->
            try {
                synchronized(callbackDispatcher.lock) {
                    // Compared by identity so that a newer selection's entry is not cleared.
                    if (pendingSelection?.second === controlFuture.element) pendingSelection = null
                    if (captureStopCompletion != null) return@synchronized
                    // Failures publish an ERROR snapshot carrying the spec, with the exception
                    // class name used when the message is null.
                    if (error != null) {
                        _sourceState.value = VideoSessionSnapshot(
                            VideoSessionState.ERROR,
                            null,
                            spec,
                            errorMessage = error.message ?: error.javaClass.simpleName
                        )
                        return@synchronized
                    }
                    // Results from a released session or an older generation are dropped.
                    if (shared.released.get() || actionCommandGeneration.element != captureCommandGeneration) {
                        return@synchronized
                    }
                    if (selectedSpec != spec) return@synchronized
                    val negotiated = negotiatedFormat.element
                    // Adopting the negotiated size and rate makes later selections request what
                    // the camera actually delivers.
                    if (negotiated != null) {
                        standbySwitchFormatPending = false
                        config = config.copy(
                            width = negotiated.width,
                            height = negotiated.height,
                            fps = negotiated.fps
                        )
                    }
                }
            } finally {
                callbackDispatcher.dispatchPending()
            }
        }
        return controlFuture.element!!
    }

    private companion object
}
