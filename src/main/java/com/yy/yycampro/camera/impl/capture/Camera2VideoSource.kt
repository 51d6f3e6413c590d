/*
 * Wraps a Camera2Source engine as a VideoSource whose life cycle is prepare, start, stop and
 * release, each run under this object's monitor. prepare probes the requested format. start binds
 * a renderer and relay, then resets the shared texture cache state. In pixel mode, start also
 * routes reader frames through a detection queue into a frame dispatcher that feeds the renderer.
 * stop tears that chain down and keeps the queue's drain future, so the next prepare refuses to
 * run until the drain has finished cleanly.
 */
package com.yy.yycampro.camera.impl.capture

import android.content.Context
import com.yy.yycampro.video.api.VideoInputMode
import com.yy.yycampro.video.pipeline.SessionEventRelay
import java.util.Objects
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import unnamed.CacheKey
import unnamed.Camera2ControlRequestSnapshot
import unnamed.Camera2TextureCache
import unnamed.CameraCallback
import unnamed.CameraCaptureConfig
import unnamed.CompletionFunction
import unnamed.FrameFormat
import unnamed.ResultFunction
import unnamed.ResultMapper
import unnamed.SourceAction
import unnamed.SourceCallback
import unnamed.StartCallback
import unnamed.VideoRenderer
import unnamed.VideoSource
import unnamed.VideoSourceDiagnostics

class Camera2VideoSource(
    context: Context,
    val config: VideoSource.Camera2Source,
    environment: CameraCaptureConfig,
    callback: CameraCallback,
    initialControls: Camera2ControlRequestSnapshot? = null,
    val stopCallback: (Camera2ControlRequestSnapshot) -> Unit,
) : CacheKey {

    /**
     * Set only by release and never cleared, so prepare and start fail from then on.
     */
    val released = AtomicBoolean()
    /**
     * Both prepare and stop increment this counter, so a run number taken in prepare no longer
     * equals the current value once a stop has happened.
     */
    val frameCounter = AtomicLong()
    val startFlag = AtomicBoolean()
    internal val engine = CameraSession(
        Objects.requireNonNull(context.applicationContext),
        environment,
        PixelCopier(),
        config.cameraId,
        callback
    ).also { engine -> initialControls?.let { engine.controls.restoreRequest(it) } }
    val companionBridge = Camera2TextureCache(
        engine.timestampMatcher::currentGeneration,
        TextureIdentityResolver(engine),
        TextureFrameMarker(engine),
        ExactYuvTaker(engine),
        // The cache runs its ready callback itself once the switch completes; the switch only
        // applies while this source still has an input bound.
        { need: Boolean, _: Runnable -> Nv21DemandSetter(engine)(need) { input != null } },
        SourceAction(this, 16),
    )

    @Volatile var input: VideoRenderer? = null
    @Volatile var pipeline: SessionEventRelay? = null
    @Volatile var prepared = false
    @Volatile var pixelInput = false
    @Volatile var frameDispatcher: CameraPixelFrameDispatcher? = null
    @Volatile var detectionQueue: CameraPixelDetectionQueue? = null
    /**
     * Starts out complete so the first prepare passes its check. Only a stop that had a detection
     * queue replaces it.
     */
    var releaseFuture: CompletableFuture<*> = CompletableFuture.completedFuture<Any>(Unit)

    @Synchronized
    override fun prepare(request: FrameFormat): CompletableFuture<*> {
        if (released.get()) return failure(CancellationException("Camera2 source released"))
        // A drain that is still running blocks a new prepare, and so does one that failed. A
        // failed drain keeps blocking while it remains the stored future.
        if (!releaseFuture.isDone || releaseFuture.isCompletedExceptionally) {
            return failure(IllegalStateException("上一轮Camera2检测尚未安全退出"))
        }
        // The new run number goes along with the request into the probe's result callback.
        val run = frameCounter.incrementAndGet()
        return engine.probeFormat(request.width, request.height, request.fps)
            .thenApply(ResultFunction(21, SourceCallback(this, run, request)))
    }

    @Synchronized
    override fun open(renderer: VideoRenderer, relay: SessionEventRelay): CompletableFuture<*> {
        // start is allowed once per prepared run: input must still be null, so a second start
        // without a stop fails.
        if (released.get() || !prepared || input != null) {
            return failure(IllegalStateException("Camera2 source not prepared"))
        }
        if (renderer.token.sourceId != config.id) {
            return failure(IllegalArgumentException("Camera2 input token mismatch"))
        }
        val target = renderer.surface
        // Surface mode needs the renderer's Surface. Pixel mode may pass null, because its frames
        // come through the pixel reader.
        if (!pixelInput && target == null) {
            return failure(IllegalArgumentException("Camera2 requires Surface input"))
        }
        input = renderer
        pipeline = relay
        startFlag.set(false)
        val token = renderer.token
        // The cache fields are reset together under its lock, and the generation is incremented so
        // it differs from any value recorded before. The listener is called after the lock is
        // released.
        synchronized(companionBridge.lock) {
            companionBridge.currentToken = token
            companionBridge.entries.clear()
            companionBridge.requestSeq += 1L
            companionBridge.lastYuvRequest = null
            companionBridge.lastTimestamp = -1L
            companionBridge.yuvReady = false
            companionBridge.yuvError = null
        }
        companionBridge.frameDispatcher.invoke(null)
        if (pixelInput) {
            // Pixel path: reader frames go to detection::submit, the queue is built with
            // dispatcher::dispatch as its detector, and the dispatcher has renderer::offerFrame
            // as its output.
            val dispatcher = CameraPixelFrameDispatcher(
                renderer.token,
                engine.timestampMatcher::currentGeneration,
                renderer::offerFrame
            )
            val detection = CameraPixelDetectionQueue(dispatcher::dispatch)
            frameDispatcher = dispatcher
            detectionQueue = detection
            val onFrame = detection::submit
            engine.captureSettings.frameSink = onFrame
            engine.captureSettings.setExactNv21Demand(true)
        }
        engine.captureSettings.exactListener = StartCallback(this, renderer, 0)
        // input and pipeline are already set here, so if capture fails to start, a stop is needed
        // before another start.
        return engine.startCapture(target, pixelInput)
            .thenApply(ResultFunction(20, StartCallback(this, renderer, 1)))
    }

    override fun source(): VideoSource {
        return config
    }

    @Synchronized
    override fun stop(): CompletableFuture<*> {
        // The summary callback runs only when a renderer was bound. Any exception it throws is
        // swallowed so teardown goes on.
        input?.let { runCatching { stopCallback(engine.controls.requestSnapshot()) } }
        frameCounter.incrementAndGet()
        prepared = false
        input = null
        pipeline = null
        frameDispatcher?.close()
        frameDispatcher = null
        // Storing the drain future makes the next prepare wait for it. With no queue, the previous
        // future stays.
        detectionQueue?.let { releaseFuture = it.drainAndStop() }
        detectionQueue = null
        engine.captureSettings.frameSink = null
        engine.captureSettings.setExactNv21Demand(false)
        synchronized(companionBridge.lock) {
            companionBridge.currentToken = null
            companionBridge.entries.clear()
            companionBridge.requestSeq += 1L
            companionBridge.lastYuvRequest = null
            companionBridge.lastTimestamp = -1L
            companionBridge.yuvReady = false
            companionBridge.yuvError = null
        }
        companionBridge.frameDispatcher.invoke(null)
        engine.captureSettings.exactListener = null
        // Completes only when both the engine capture stop and the detection drain have finished.
        return CompletableFuture.allOf(engine.stopCapture(), releaseFuture)
            .thenApply { }
    }

    @Synchronized
    override fun release(): CompletableFuture<*> {
        released.set(true)
        // Arguments are evaluated left to right, so stop runs first (the monitor is reentrant) and
        // engine shutdown is requested after it.
        return CompletableFuture.allOf(stop(), engine.shutdown())
            .thenApply { }
    }

    override fun diagnostics(): VideoSourceDiagnostics {
        val exactCount = engine.captureSettings.frameCache.let { cache -> synchronized(cache.lock) { cache.entries.size } }
        return VideoSourceDiagnostics(
            sourceId = config.id,
            width = engine.previewSize?.width,
            height = engine.previewSize?.height,
            fps = engine.config.fps,
            inputMode = if (pixelInput) VideoInputMode.PIXELS else VideoInputMode.SURFACE,
            // GL_TEXTURE_2D for pixel input, GL_TEXTURE_EXTERNAL_OES for surface input
            textureTarget = if (pixelInput) 3553 else 36197,
            backendDescription = "Camera2 cameraId=${config.cameraId}; pixelInput=$pixelInput; YUV exact cache=$exactCount",
            framesSubmitted = frameDispatcher?.deliveredCount?.get(),
            framesDropped = frameDispatcher?.let { dispatcher ->
                dispatcher.submittedCount.get() +
                    (detectionQueue?.let { queue ->
                        synchronized(queue.queueLock) {
                            queue.droppedCount + queue.cancelledCount + queue.failedCount
                        }
                    } ?: 0L)
            },
        )
    }

    fun applySnapshot(snapshot: CameraPreviewSnapshot, mirrored: Boolean, flipped: Boolean) {
        val engine = this.engine
        val state = engine.previewState
        val scaleMode = snapshot.scaleMode
        // The first block stores the new scale mode. The second replaces the whole snapshot while
        // keeping the stored scale mode, so both steps end with snapshot.scaleMode.
        synchronized(state) {
            state.snapshot = state.snapshot.copy(scaleMode = scaleMode)
        }
        val current = engine.previewState
        synchronized(current) {
            current.snapshot = snapshot.copy(scaleMode = current.snapshot.scaleMode)
        }
        engine.previewSurfaceValid = snapshot.surfaceValid
        engine.mirrored = mirrored
        engine.flipped = flipped
    }

    /**
     * Errors come back as an already failed future instead of being thrown, so callers always get
     * a future.
     */
    private fun failure(error: Throwable): CompletableFuture<*> {
        return CompletableFuture<Any>().apply {
            completeExceptionally(error)
        }
    }
}
