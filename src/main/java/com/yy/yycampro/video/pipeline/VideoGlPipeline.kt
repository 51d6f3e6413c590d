/*
 * The GL stage of a video session. One GL thread (GlExecutor) owns an EGL context (EglCore); the
 * active InputPort receives frames, from a SurfaceTexture for Surface sources or as queued pixel
 * frames for pixel sources, and each one is drawn upright into the output-sized preview target.
 * Once the port is committed (flushing), the frame is copied into the output target, and a tick
 * paced at the output fps hands the newest output to the output observers, the snapshot sink and
 * the preview window, repeating or holding the last frame while no new one arrives. The GL-thread
 * jobs are the task objects of this package (RenderRunnable, GuardedCall, SessionAction,
 * SessionCallback, FrameRenderTask, InputReleaseTask) and of PipelineTask.
 */
package com.yy.yycampro.video.pipeline

import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLSurface
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.util.Size
import android.view.Surface
import com.yy.yycampro.egl.core.EglContextLostException
import com.yy.yycampro.egl.core.EglCore
import com.yy.yycampro.egl.core.GlBlitter
import com.yy.yycampro.egl.core.GlExecutor
import com.yy.yycampro.egl.core.GlFramebuffer
import com.yy.yycampro.egl.core.GlLogLevel
import com.yy.yycampro.egl.core.GlLogger
import com.yy.yycampro.egl.core.GlScaleMode
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoInputMode
import com.yy.yycampro.video.api.VideoOutputKind
import com.yy.yycampro.video.api.VideoPixelFormat
import com.yy.yycampro.video.api.VideoScaleMode
import com.yy.yycampro.video.api.VideoSessionException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import unnamed.CloseableGroup
import unnamed.DelayedAction
import unnamed.DispatchFunction
import unnamed.DispatchingFunction0
import unnamed.ExactFrameTracker
import unnamed.FrameIdentity
import unnamed.FramePacer
import unnamed.FrameSpec
import unnamed.LatencyStats
import unnamed.OutputTimeline
import unnamed.PipelineTask
import unnamed.PreparedVideoInput
import unnamed.VideoFrame
import unnamed.VideoInputToken
import unnamed.VideoPipelineSnapshot
import unnamed.VideoPreviewTarget
import unnamed.VideoProcessInput
import unnamed.VideoProcessOutputGeometry
import unnamed.VideoProcessor
import unnamed.VideoRenderer
import unnamed.VideoSourceInfo
import unnamed.VideoTextureFrame
import unnamed.VideoTimingSnapshot

class VideoGlPipeline(
    config: FrameSpec,
    log: (GlLogLevel, String, Throwable?, () -> String) -> Unit,
    @JvmField val cleanupBarrier: CompletableFuture<Unit>,
) {
    @JvmField val logger: GlLogger = object : GlLogger {
        override fun log(level: GlLogLevel, tag: String, throwable: Throwable?, message: () -> String) =
            log(level, tag, throwable, message)
    }
    @JvmField @Volatile var config: FrameSpec = config
    @JvmField val instanceId = instanceIds.incrementAndGet()
    @JvmField val glExecutor = GlExecutor(logger)
    @JvmField val eglContext = EglCore(logger)
    @JvmField val released = AtomicBoolean()
    @JvmField val timeSource: () -> Long = System::nanoTime
    /** Receives every frame error with the token of the input it concerns, if known. */
    @JvmField @Volatile var onError: ((VideoInputToken?, Throwable) -> Unit)? = null

    // GL objects and state; touched on the GL thread only.
    @JvmField var contextNeedsRebuild = false
    @JvmField var contextLostError: EglContextLostException? = null
    /** Bumped on every GL rebuild, so outputs tell which resources they came from. */
    @JvmField var generation = 0L
    @JvmField @Volatile var lastError: String? = null
    @JvmField var oesProgram = OesProgram(logger)
    @JvmField var frameDrawer = GlBlitter(logger)
    @JvmField var textureCache = TextureCache(logger)
    @JvmField var previewTarget: GlFramebuffer? = null
    @JvmField var outputTarget: GlFramebuffer? = null
    var targetSize = Size(0, 0)
    @JvmField var snapshotTarget: GlFramebuffer? = null
    @JvmField var snapshotSize = Size(0, 0)
    @JvmField var preview: VideoPreviewTarget? = null
    var previewSurface: EGLSurface = EGL14.EGL_NO_SURFACE
    var previewWindow: Surface? = null
    @JvmField val lastPreviewDraw = PreviewDraw()
    @JvmField var frameProcessor: VideoProcessor? = null
    @JvmField var processorError: Throwable? = null
    /** Whether the processor got onInit on this GL context. */
    @JvmField var processorReady = false

    // Input and output.
    @JvmField @Volatile var activeInput: InputPort? = null
    /** The frame now held in the output target, and whether it has been handed out yet. */
    @JvmField var pendingFrame: RenderedFrame? = null
    var pendingFresh = false
    @JvmField var holdingTransition = false
    @JvmField var running = false
    @JvmField var paused = false
    @JvmField var timeline: Long? = null
    var lastDiagnosticsNs = 0L
    @JvmField val frameScheduler = FrameScheduler()
    @JvmField val timestampMapper = OutputTimeline()
    @JvmField val scheduledTick = RenderRunnable(this)
    @JvmField val outputObservers = CopyOnWriteArrayList<(VideoTextureFrame) -> Unit>()
    @JvmField val rawObservers = CopyOnWriteArrayList<(VideoTextureFrame) -> Unit>()
    @JvmField var snapshotSink: ((VideoTextureFrame) -> Unit)? = null
    /** Requested snapshot size; null takes the output size. */
    @JvmField var snapshotPolicy: Size? = null
    @JvmField var lastSnapshotNs = Long.MIN_VALUE

    // Counters and timings.
    @JvmField var renderedCount = 0L
    @JvmField var outputIndex = 0L
    @JvmField var previewFrameCount = 0L
    @JvmField var repeatCount = 0L
    @JvmField var transitionHoldCount = 0L
    @JvmField @Volatile var droppedFrames = 0L
    @JvmField var sourceSeq = 0L
    @JvmField internal val renderTiming = LatencyStats()
    @JvmField internal val convertTiming = LatencyStats()
    @JvmField internal val outputTiming = LatencyStats()
    @JvmField internal val previewTiming = LatencyStats()
    @JvmField val exactFrameTracker = ExactFrameTracker()
    @JvmField @Volatile var statsSnapshot = VideoPipelineSnapshot(
        0L, 0L, 0L, 0L, 0L, 0L, null, config, 0L, 0, MAX_QUEUED_FRAMES,
        VideoTimingSnapshot(), VideoTimingSnapshot(), 0, 0L, 0L, instanceId, null,
    )

    /** Marks that the preview window shows the current output. */
    class PreviewDraw {
        @JvmField var ready = false
    }

    /** The external-texture program that draws SurfaceTexture frames; built by PipelineTask 0. */
    class OesProgram(@JvmField val logger: GlLogger) {
        @JvmField var program: GlBlitter.Program? = null
    }

    /** Upload textures of pixel inputs, written and read in turn. */
    class TextureCache(logger: GlLogger) {
        @JvmField val textures = IntArray(2)
        @JvmField var framebuffer: GlFramebuffer? = null
        @JvmField var copyProgram: GlBlitter.Program? = null
        @JvmField var readIndex = -1
        @JvmField var writeIndex = -1
        @JvmField var pendingFrame: VideoFrame? = null
        @JvmField val drawer = GlBlitter(logger)
        @JvmField var initialized = false
        @JvmField val transform = FloatArray(16)
        @JvmField var lastFrame: FrameIdentity? = null
        @JvmField var width = 0
        @JvmField var height = 0
    }

    /** A frame drawn into the preview target, upright. */
    class RenderedFrame(@JvmField val identity: FrameIdentity)

    /** An arrived SurfaceTexture frame that is not latched yet. */
    class InputKey(@JvmField val sequence: Long)

    /** One bound input: what its source renders into, and its frame bookkeeping. */
    inner class InputPort(
        override val token: VideoInputToken,
        @JvmField val config: VideoSourceInfo,
    ) : VideoRenderer {
        override var surface: Surface? = null
        @JvmField var surfaceTexture: SurfaceTexture? = null
        @JvmField var texture = 0
        @JvmField val transform = FloatArray(16)
        @JvmField var pendingPixelFrame: VideoFrame? = null
        @JvmField val frameQueue = CloseableGroup(token)
        @JvmField val submitPending = AtomicBoolean()
        @JvmField val active = AtomicBoolean()
        @JvmField internal var syncController: FramePacer? = null
        @JvmField var pendingUpdate = false
        @JvmField var currentFrame: InputKey? = null
        var sequence = 0L
        var frameCount = 0L
        /** True once the output has switched to this port; its frames then go to the output. */
        @JvmField var flushing = false
        @JvmField var frameRequest: FrameRenderTask? = null
        @JvmField var lastRendered: RenderedFrame? = null
        @JvmField var pendingSubmit: CompletableFuture<*>? = null
        @JvmField var scheduledFuture: CompletableFuture<*>? = null
        @JvmField val firstFrame = CompletableFuture<FrameIdentity>()

        /** On the GL thread: a Surface source gets an external texture behind a SurfaceTexture. */
        fun open() {
            if (config.inputMode == VideoInputMode.SURFACE) {
                val names = IntArray(1)
                GLES20.glGenTextures(1, names, 0)
                texture = names[0]
                check(texture != 0) { "glGenTextures OES failed" }
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture)
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
                val st = SurfaceTexture(texture)
                st.setDefaultBufferSize(config.width, config.height)
                surfaceTexture = st
                surface = Surface(st)
                st.setOnFrameAvailableListener({ onSurfaceFrame() }, glExecutor.glHandler)
            }
            active.set(true)
        }

        /** On the GL thread: only the newest arrived frame gets rendered. */
        fun onSurfaceFrame() {
            if (!active.get()) return
            pendingUpdate = true
            val key = InputKey(++sequence)
            currentFrame = key
            glExecutor.post(ActiveFrameAction(this@VideoGlPipeline, this, key.sequence))
        }

        /** Any thread: queues a pixel frame; a full queue drops its oldest. Refused frames are closed. */
        override fun offerFrame(frame: VideoFrame): Boolean {
            val accepted = synchronized(frameQueue.lock) {
                if (frameQueue.closed || !active.get()) {
                    false
                } else {
                    frameQueue.closeables.addLast(frame)
                    while (frameQueue.closeables.size > MAX_QUEUED_FRAMES) {
                        frameQueue.closeables.pollFirst()?.close()
                        droppedFrames++
                    }
                    true
                }
            }
            if (!accepted) {
                frame.close()
                return false
            }
            if (submitPending.compareAndSet(false, true)) {
                glExecutor.post(SessionCallback(1, this, this@VideoGlPipeline))
            }
            return true
        }

        override fun isReady(): Boolean = active.get()

        /** Takes the newest queued frame and closes the older ones as dropped. */
        fun takeNewestFrame(): VideoFrame? = synchronized(frameQueue.lock) {
            val newest = frameQueue.closeables.pollLast()
            while (frameQueue.closeables.isNotEmpty()) {
                frameQueue.closeables.pollFirst()?.close()
                droppedFrames++
            }
            newest
        }

        /** Drops the arrived frame and any frame request of this port. */
        fun clearPending() {
            pendingUpdate = false
            currentFrame = null
            frameRequest = null
            scheduledFuture?.cancel(false)
            scheduledFuture = null
            pendingSubmit?.completeExceptionally(CancellationException("输入已分离"))
            pendingSubmit = null
        }

        /** Releases everything the port holds; after a context loss its texture is not deleted. */
        fun closeInput(contextLost: Boolean) {
            active.set(false)
            clearPending()
            firstFrame.completeExceptionally(CancellationException("输入已关闭"))
            val name = texture
            texture = 0
            runAllSuppressed(
                InputReleaseTask(this, 3),
                SessionCallback(this@VideoGlPipeline, this, 3),
                InputReleaseTask(this, 2),
                InputReleaseTask(this, 0),
                InputReleaseTask(this, 1),
                { if (name != 0 && !contextLost) GLES20.glDeleteTextures(1, intArrayOf(name), 0) },
            )
        }
    }

    /** Runs action on the GL thread through GuardedCall once GL is up, and completes with its result. */
    fun <T> runOnGlThread(strict: Boolean, action: () -> T): CompletableFuture<T> {
        val result = CompletableFuture<T>()
        val call = GuardedCall(this, strict, action)
        ready.whenComplete { _, initError ->
            if (initError != null) {
                result.completeExceptionally(initError)
            } else {
                @Suppress("UNCHECKED_CAST")
                glExecutor.submit { result.complete(call.invoke() as T) }
                    .whenComplete { _, error -> if (error != null) result.completeExceptionally(error) }
            }
        }
        return result
    }

    /** Binds a new input for token; the endpoint is what the source renders into. */
    fun activate(token: VideoInputToken, info: VideoSourceInfo): CompletableFuture<PreparedVideoInput> =
        runOnGlThread(false) { bindInput(info, token) }

    /** Runs on the GL thread: replaces the active input with a new port for [port] and opens it. */
    private fun bindInput(info: VideoSourceInfo, port: VideoInputToken): PreparedVideoInput {
        // A zero or negative dimension throws IllegalArgumentException before any pipeline
        // state changes.
        require(info.width > 0 && info.height > 0)
        logger.log(GlLogLevel.INFO, "VideoGlPipeline", null) { "bindInput port=$port format=$info" }
        // activeInput is cleared before the old input closes. The processor and preview
        // target are then released as well.
        val oldInput = activeInput
        activeInput = null
        oldInput?.closeInput(false)
        destroyProcessor()
        releasePreviewTarget()
        val mapper = timestampMapper
        // The port and last sample are reset together under the mapper's lock. This keeps
        // a mapping from ever pairing the new port with a sample from the old one.
        synchronized(mapper) {
            mapper.owner = port
            mapper.baseTime = null
        }
        val input = InputPort(port, info)
        // activeInput is set before open. If open throws, the input is closed and unset
        // and the error is rethrown, so no input stays bound.
        try {
            activeInput = input
            input.open()
        } catch (error: Throwable) {
            input.closeInput(false)
            activeInput = null
            throw error
        }
        // The tick loop is posted only when the pipeline is not already running. The
        // scheduler is reset first, so the new run starts at tick zero with nothing
        // pending or remembered.
        if (!running) {
            running = true
            frameScheduler.frameCount = 0
            frameScheduler.anchorTime = null
            frameScheduler.lastTime = null
            glExecutor.glHandler.post(scheduledTick)
        }
        updateStats()
        return PreparedVideoInput(input, input.firstFrame)
    }

    /** Switches the output to the input of token from timeNs on; completes with the output time. */
    fun seek(token: VideoInputToken, timeNs: Long): CompletableFuture<Long> {
        val request = CompletableFuture<Long>()
        runOnGlThread(false) { SnapshotRequestTask(this, token, request, timeNs).invoke() }
            .whenComplete { _, error -> if (error != null) request.completeExceptionally(error) }
        return request
    }

    fun detachInput(): CompletableFuture<*> = runOnGlThread(false) { SessionAction(this, 0).invoke() }

    fun configureOutput(output: FrameSpec): CompletableFuture<*> = runOnGlThread(false) {
        val resized = output.width != config.width || output.height != config.height
        DelayedAction(5, this, output).invoke()
        if (resized && frameProcessor != null) DelayedAction(7, this, Size(output.width, output.height)).invoke()
    }

    fun setProcessor(processor: VideoProcessor?): CompletableFuture<*> =
        runOnGlThread(false) { DelayedAction(8, this, processor).invoke() }

    fun setPreview(target: VideoPreviewTarget?): CompletableFuture<*> = runOnGlThread(false) {
        if (target?.surface !== preview?.surface) destroyPreviewSurface()
        preview = target
        lastPreviewDraw.ready = false
        drawPreview()
        updateStats()
    }

    /** On the GL thread: frames of the output go to callback as textures of size. */
    fun setAsyncSnapshotObserver(callback: ((VideoTextureFrame) -> Unit)?, size: Size?) {
        DispatchingFunction0(this, 21, callback, size).invoke()
    }

    /** Stops ticking, frees GL on the GL thread, ends the thread and then the EGL context. */
    fun release(): CompletableFuture<Unit> {
        released.set(true)
        return glExecutor.reopen(SessionAction(this, 1)).thenApply { eglContext.release() }
    }

    fun snapshot(): VideoPipelineSnapshot = statsSnapshot

    fun findActiveInput(token: VideoInputToken): InputPort {
        val input = activeInput
        if (input == null || input.token != token) throw IllegalStateException("目标输入已替换")
        return input
    }

    fun startTimeline(nowNs: Long) {
        timeline = nowNs
        lastDiagnosticsNs = nowNs
    }

    fun rebuildGlContext() {
        recoverLostContext()
        PipelineTask(this, 0).invoke()
        contextNeedsRebuild = false
        contextLostError = null
        generation++
    }

    /** Forgets every GL object of a lost context without GL calls and lets EGL go. */
    fun recoverLostContext() {
        processorReady = false
        previewTarget = null
        outputTarget = null
        snapshotTarget = null
        targetSize = Size(0, 0)
        snapshotSize = Size(0, 0)
        oesProgram = OesProgram(logger)
        frameDrawer = GlBlitter(logger)
        textureCache = TextureCache(logger)
        previewSurface = EGL14.EGL_NO_SURFACE
        previewWindow = null
        runCatching { eglContext.release() }
        contextNeedsRebuild = true
    }

    fun markContextLost(error: EglContextLostException) {
        if (contextLostError != null) return
        contextLostError = error
        contextNeedsRebuild = true
        lastError = error.message
        logger.log(GlLogLevel.ERROR, TAG, error) { "EGL context lost" }
    }

    fun wrapError(error: Throwable): Throwable = when (error) {
        is VideoSessionException, is CancellationException -> error
        else -> VideoSessionException(
            VideoFailureReason.GL_FAILURE,
            error.message ?: PipelineTask(this, 12).invoke() as String,
        ).apply { initCause(error) }
    }

    fun handleFrameError(token: VideoInputToken?, error: Throwable) {
        lastError = error.message ?: error.javaClass.simpleName
        logger.log(GlLogLevel.ERROR, TAG, error) { "frame error token=$token" }
        updateStats()
        onError?.invoke(token, error)
    }

    /** Makes the preview and output targets match size, keeping them when they already do. */
    fun ensurePreviewTarget(size: Size) {
        if (size != targetSize) {
            releasePreviewTarget()
            outputTarget?.release()
            outputTarget = null
            pendingFrame = null
            targetSize = size
        }
        if (previewTarget == null) previewTarget = GlFramebuffer.create(size, logger)
        if (outputTarget == null) outputTarget = GlFramebuffer.create(size, logger)
    }

    fun releasePreviewTarget() {
        previewTarget?.release()
        previewTarget = null
    }

    /** Input side: the preview target and the upload textures. */
    fun releaseProcessedTarget() {
        releasePreviewTarget()
        PipelineTask(this, 7).invoke()
    }

    fun releaseOutputTargets() {
        outputTarget?.release()
        outputTarget = null
        targetSize = Size(0, 0)
        destroyPreviewSurface()
        releaseEncodeTarget()
    }

    /** The snapshot copy target. */
    fun releaseEncodeTarget() {
        snapshotTarget?.release()
        snapshotTarget = null
        snapshotSize = Size(0, 0)
    }

    fun destroyProcessor() {
        processorReady = false
        if (frameProcessor == null) return
        try {
            PipelineTask(this, 1).invoke()
        } catch (error: Throwable) {
            processorError = error
        }
    }

    /** The EGL window surface of the preview target, made on first use. */
    fun outputSurface(): EGLSurface {
        val target = preview ?: return EGL14.EGL_NO_SURFACE
        if (previewSurface == EGL14.EGL_NO_SURFACE || previewWindow !== target.surface) {
            destroyPreviewSurface()
            if (!target.surface.isValid) return EGL14.EGL_NO_SURFACE
            previewSurface = eglContext.createWindowSurface(target.surface)
            previewWindow = target.surface
        }
        return previewSurface
    }

    fun destroyPreviewSurface() {
        if (previewSurface != EGL14.EGL_NO_SURFACE) eglContext.destroyWindowSurface(previewSurface)
        previewSurface = EGL14.EGL_NO_SURFACE
        previewWindow = null
    }

    /** On the GL thread: latches the port's newest frame and draws it upright into the preview target. */
    fun drawInput(port: InputPort) {
        val start = System.nanoTime()
        val surfaceInput = port.config.inputMode == VideoInputMode.SURFACE
        val timestampNs: Long
        if (surfaceInput) {
            val surfaceTexture = port.surfaceTexture ?: return
            if (!port.pendingUpdate) return
            port.pendingUpdate = false
            port.currentFrame = null
            surfaceTexture.updateTexImage()
            surfaceTexture.getTransformMatrix(port.transform)
            timestampNs = surfaceTexture.timestamp
        } else {
            val frame = port.takeNewestFrame() ?: return
            port.pendingPixelFrame = frame
            timestampNs = (frame.source as? FrameIdentity)?.timestampNs ?: timeSource()
            uploadPixels(frame)
            InputReleaseTask(port, 2).invoke()
        }
        val width = config.width
        val height = config.height
        ensurePreviewTarget(Size(width, height))
        resetGlState()
        checkNotNull(previewTarget).bindViewport(width, height)
        val rotation = if (surfaceInput) port.config.rotationDegrees else port.config.pixelRotationDegrees
        val sideways = rotation % 180 != 0
        val sourceWidth = if (sideways) port.config.height else port.config.width
        val sourceHeight = if (sideways) port.config.width else port.config.height
        val rawTexture: Int
        val rawTarget: Int
        if (surfaceInput) {
            rawTexture = port.texture
            rawTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES
            drawOes(port, sourceWidth, sourceHeight, width, height, quadUv(rotation, false, false))
        } else {
            val cache = textureCache
            rawTexture = cache.textures[cache.readIndex]
            rawTarget = GLES20.GL_TEXTURE_2D
            cache.drawer.draw(rawTexture, sourceWidth, sourceHeight, width, height, quadUv(rotation, false, true), GlScaleMode.CENTER_CROP)
        }
        val identity = FrameIdentity(port.token, ++port.frameCount, timestampNs, port.config.timeDomain, timeSource())
        processFrame(identity, width, height, timestampNs)
        renderedCount++
        renderTiming.record(System.nanoTime() - start, 0L)
        val raw = VideoTextureFrame(
            identity, rawTexture, rawTarget, port.config.width, port.config.height, renderedCount,
            timestampNs, generation, VideoOutputKind.SOURCE, false, rotation,
        )
        for (observer in rawObservers) observer(raw)
        val rendered = RenderedFrame(identity)
        port.lastRendered = rendered
        port.firstFrame.complete(identity)
        if (port.flushing) publish(rendered)
    }

    /** The processor (beauty) stage: the processor works in place on the upright frame in the preview target. */
    private fun processFrame(identity: FrameIdentity, width: Int, height: Int, timestampNs: Long) {
        val processor = frameProcessor ?: return
        val target = previewTarget ?: return
        try {
            if (!processorReady) {
                processor.onInit(width, height, target.texture)
                processorReady = true
            }
            if (!processor.isActive() || processor.isPaused()) return
            processor.createFilter(
                VideoProcessInput(
                    identity, target.texture, GLES20.GL_TEXTURE_2D, width, height, width, height, 0,
                    floatArrayOf(1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f),
                    quadUv(0, false, false), timestampNs, null, VideoProcessOutputGeometry(width, height), null,
                ),
            )
        } catch (error: Throwable) {
            processorError = error
            logger.log(GlLogLevel.ERROR, TAG, error) { "frame processor failed" }
        } finally {
            resetGlState()
        }
    }

    /** Copies the preview target into the output target as the next frame to hand out. */
    fun publish(frame: RenderedFrame) {
        val start = System.nanoTime()
        val source = previewTarget ?: return
        val target = outputTarget ?: return
        resetGlState()
        target.bindViewport(config.width, config.height)
        frameDrawer.draw(source.texture, config.width, config.height, config.width, config.height, null, GlScaleMode.STRETCH)
        pendingFrame = frame
        pendingFresh = true
        holdingTransition = false
        convertTiming.record(System.nanoTime() - start, 0L)
    }

    /** One tick: hands out the output, again when nothing new arrived, and logs rates now and then. */
    fun renderFrame() {
        if (contextNeedsRebuild || contextLostError != null || !eglContext.makePbufferCurrent()) return
        val now = timeSource()
        if (now - lastDiagnosticsNs >= DIAGNOSTICS_INTERVAL_NS) {
            lastDiagnosticsNs = now
            val elapsedMs = (now - (timeline ?: now)) / 1_000_000L
            logger.log(GlLogLevel.INFO, TAG, null) { FrameRateDiagnostics(this, elapsedMs).invoke() as String }
        }
        if (pendingFrame == null) return
        if (!pendingFresh) {
            if (holdingTransition) transitionHoldCount++ else repeatCount++
        }
        tryRenderOutput(now)
        updateStats()
    }

    /** Hands the output target out at a time no earlier than minTimeNs and after the last one. */
    fun tryRenderOutput(minTimeNs: Long): Long? {
        val frame = pendingFrame ?: return null
        val target = outputTarget ?: return null
        val start = System.nanoTime()
        val last = frameScheduler.lastTime
        val time = if (last != null && minTimeNs <= last) last + 1 else minTimeNs
        frameScheduler.onOutput(time)
        outputIndex++
        pendingFresh = false
        val output = VideoTextureFrame(
            frame.identity, target.texture, GLES20.GL_TEXTURE_2D, config.width, config.height, outputIndex,
            time, generation, if (holdingTransition) VideoOutputKind.TRANSITION_HOLD else VideoOutputKind.SOURCE,
            true, 0,
        )
        for (observer in outputObservers) observer(output)
        outputTiming.record(System.nanoTime() - start, 0L)
        deliverSnapshot(output)
        drawPreview()
        return time
    }

    fun scheduleNextTick() {
        if (!running || released.get()) return
        val handler = glExecutor.glHandler
        handler.removeCallbacks(scheduledTick)
        val interval = 1_000_000_000L / config.fps.coerceIn(1, 120)
        val now = timeSource()
        handler.postDelayed(scheduledTick, (frameScheduler.nextDue(now, interval) - now) / 1_000_000L)
    }

    fun updateStats() {
        val input = activeInput
        val queueDepth = input?.frameQueue?.let { synchronized(it.lock) { it.closeables.size } } ?: 0
        val targets = listOfNotNull(previewTarget, outputTarget).size
        val bytes = targets * 4L * targetSize.width * targetSize.height +
            (if (snapshotTarget != null) 4L * snapshotSize.width * snapshotSize.height else 0L)
        statsSnapshot = statsSnapshot.copy(
            sourceFrames = renderedCount,
            outputFrames = outputIndex,
            heldFrames = transitionHoldCount,
            droppedFrames = droppedFrames,
            resourceGeneration = generation,
            lastError = lastError,
            outputConfig = config,
            repeatedFrames = repeatCount,
            queueDepth = queueDepth,
            processWallTime = renderTiming.snapshot(false),
            outputWallTime = outputTiming.snapshot(false),
            retainedRenderTargets = targets + if (snapshotTarget != null) 1 else 0,
            retainedRenderTargetBytes = bytes,
            previewFrames = previewFrameCount,
            exactFrames = exactFrameTracker.snapshot(),
        )
    }

    private fun deliverSnapshot(output: VideoTextureFrame) {
        val sink = snapshotSink ?: return
        val size = snapshotPolicy?.takeIf { it.width > 0 && it.height > 0 } ?: Size(config.width, config.height)
        if (snapshotTarget == null || snapshotSize != size) {
            snapshotTarget?.release()
            snapshotTarget = GlFramebuffer.create(size, logger)
            snapshotSize = size
        }
        resetGlState()
        checkNotNull(snapshotTarget).bindViewport(size.width, size.height)
        frameDrawer.draw(output.textureId, output.width, output.height, size.width, size.height, null, GlScaleMode.CENTER_CROP)
        lastSnapshotNs = output.outputTimeNs
        sink(output.copy(textureId = checkNotNull(snapshotTarget).texture, width = size.width, height = size.height))
    }

    private fun drawPreview() {
        val target = preview ?: return
        val output = outputTarget ?: return
        if (pendingFrame == null || !target.isAvailable()) return
        val surface = outputSurface()
        if (surface == EGL14.EGL_NO_SURFACE) return
        val start = System.nanoTime()
        if (!eglContext.makeCurrent(surface)) return
        try {
            resetGlState()
            GLES20.glViewport(0, 0, target.width, target.height)
            GLES20.glClearColor(0f, 0f, 0f, 1f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            val sideways = target.rotationDegrees % 180 != 0
            frameDrawer.draw(
                output.texture,
                if (sideways) config.height else config.width,
                if (sideways) config.width else config.height,
                target.width,
                target.height,
                quadUv(target.rotationDegrees, target.mirrorHorizontally, false),
                when (target.scaleMode) {
                    VideoScaleMode.STRETCH -> GlScaleMode.STRETCH
                    VideoScaleMode.CENTER_CROP -> GlScaleMode.CENTER_CROP
                    VideoScaleMode.FIT_CENTER, VideoScaleMode.CENTER -> GlScaleMode.FIT_CENTER
                },
            )
            eglContext.swapBuffers(surface)
            previewFrameCount++
            lastPreviewDraw.ready = true
        } finally {
            eglContext.makePbufferCurrent()
        }
        previewTiming.record(System.nanoTime() - start, 0L)
    }

    /** Uploads a pixel frame as RGBA into the next cache texture; NV21 is converted on the CPU. */
    private fun uploadPixels(frame: VideoFrame) {
        val cache = textureCache
        if (!cache.initialized) {
            GLES20.glGenTextures(cache.textures.size, cache.textures, 0)
            cache.initialized = true
            cache.writeIndex = 0
        }
        val pixels = if (frame.format == VideoPixelFormat.NV21) nv21ToRgba(frame.data, frame.width, frame.height) else frame.data
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cache.textures[cache.writeIndex])
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, frame.width, frame.height, 0,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(pixels),
        )
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        cache.width = frame.width
        cache.height = frame.height
        cache.lastFrame = frame.source as? FrameIdentity
        cache.readIndex = cache.writeIndex
        cache.writeIndex = (cache.writeIndex + 1) % cache.textures.size
    }

    private fun drawOes(port: InputPort, sourceWidth: Int, sourceHeight: Int, width: Int, height: Int, uv: FloatBuffer) {
        val program = checkNotNull(oesProgram.program) { "oes program missing" }.id
        var sx = 1f
        var sy = 1f
        // Center crop: the side that overflows the target is stretched past the viewport.
        val sourceAspect = sourceWidth.toFloat() / sourceHeight
        val targetAspect = width.toFloat() / height
        if (sourceAspect > targetAspect) sx = sourceAspect / targetAspect else sy = targetAspect / sourceAspect
        val positions = floatBuffer(floatArrayOf(-sx, -sy, sx, -sy, -sx, sy, sx, sy))
        val aPosition = GLES20.glGetAttribLocation(program, "aPosition")
        val aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord")
        GLES20.glUseProgram(program)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, port.texture)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTransform"), 1, false, port.transform, 0)
        GLES20.glEnableVertexAttribArray(aPosition)
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, positions)
        GLES20.glEnableVertexAttribArray(aTexCoord)
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, uv)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(aPosition)
        GLES20.glDisableVertexAttribArray(aTexCoord)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
        GLES20.glUseProgram(0)
    }

    companion object {
        private const val TAG = "VideoGlPipeline"
        private const val MAX_QUEUED_FRAMES = 3
        private const val DIAGNOSTICS_INTERVAL_NS = 5_000_000_000L
        private val instanceIds = AtomicLong()

        /** Puts back the GL state a processor or an earlier draw may have left. */
        @JvmStatic
        fun resetGlState() {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            GLES20.glUseProgram(0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
            GLES20.glDisable(GLES20.GL_BLEND)
            GLES20.glDisable(GLES20.GL_DEPTH_TEST)
            GLES20.glDisable(GLES20.GL_SCISSOR_TEST)
        }

        @JvmStatic
        fun renderInputFrame(pipeline: VideoGlPipeline, port: InputPort) {
            try {
                GuardedCall(pipeline, false) { pipeline.drawInput(port) }.invoke()
            } catch (error: Throwable) {
                // GuardedCall reports a failure itself only while a context loss is recorded.
                if (!pipeline.released.get() && pipeline.contextLostError == null) {
                    pipeline.handleFrameError(port.token, error)
                }
            }
        }

        /** Runs every action; the first failure is thrown at the end with the later ones suppressed. */
        @JvmStatic
        fun runAllSuppressed(vararg actions: () -> Any?) {
            var failure: Throwable? = null
            for (action in actions) {
                try {
                    action()
                } catch (error: Throwable) {
                    failure?.addSuppressed(error) ?: run { failure = error }
                }
            }
            failure?.let { throw it }
        }

        /**
         * Texture coordinates for the strip corners bottom-left, bottom-right, top-left, top-right,
         * turning the picture clockwise by rotation, then mirroring and flipping it.
         */
        fun quadUv(rotation: Int, mirror: Boolean, flipVertical: Boolean): FloatBuffer {
            var corners = arrayOf(0f to 0f, 1f to 0f, 0f to 1f, 1f to 1f)
            repeat(((rotation / 90) % 4 + 4) % 4) {
                corners = arrayOf(corners[1], corners[3], corners[0], corners[2])
            }
            if (mirror) corners = arrayOf(corners[1], corners[0], corners[3], corners[2])
            if (flipVertical) corners = arrayOf(corners[2], corners[3], corners[0], corners[1])
            return floatBuffer(corners.flatMap { listOf(it.first, it.second) }.toFloatArray())
        }

        fun floatBuffer(values: FloatArray): FloatBuffer =
            ByteBuffer.allocateDirect(values.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().apply {
                put(values).position(0)
            }

        /** NV21 (full Y plane, then interleaved V/U at half resolution) to RGBA, BT.601 limited range. */
        fun nv21ToRgba(nv21: ByteArray, width: Int, height: Int): ByteArray {
            val out = ByteArray(width * height * 4)
            val frameSize = width * height
            for (row in 0 until height) {
                val uvRow = frameSize + (row shr 1) * width
                for (col in 0 until width) {
                    val y = ((nv21[row * width + col].toInt() and 0xff) - 16).coerceAtLeast(0) * 1192
                    val uvIndex = uvRow + (col and 1.inv())
                    val v = (nv21[uvIndex].toInt() and 0xff) - 128
                    val u = (nv21[uvIndex + 1].toInt() and 0xff) - 128
                    val index = (row * width + col) * 4
                    out[index] = ((y + 1634 * v) shr 10).coerceIn(0, 255).toByte()
                    out[index + 1] = ((y - 833 * v - 400 * u) shr 10).coerceIn(0, 255).toByte()
                    out[index + 2] = ((y + 2066 * u) shr 10).coerceIn(0, 255).toByte()
                    out[index + 3] = 0xff.toByte()
                }
            }
            return out
        }
    }

    /** GL comes up on the GL thread once the previous pipeline's cleanup has finished. */
    @Suppress("UNCHECKED_CAST")
    val ready: CompletableFuture<*> =
        cleanupBarrier.thenCompose { DispatchFunction(this, 23).invoke(it) as CompletableFuture<Any?> }
}
