/*
 * Renders each screen-record frame into one of three offscreen framebuffers of a fixed canvas
 * size. Each frame clears to black or a solid color, or draws a pinned background bitmap; it then
 * fits the foreground external texture, or a privacy bitmap in its place, into the layout
 * rectangle without stretching, and finally draws overlay layers across the whole canvas.
 * Background and privacy state are written by setters under their own locks, and compose reads
 * them as snapshots. Generation counters tell the GL-side texture caches when to upload again.
 * ensureCanvas (called directly or by compose) must build the buffers first, and release tears
 * them down and settles pinned leases and pending callbacks.
 */
package com.yy.yycampro.home.impl.thunder.texture.screenrecord.composite

import android.graphics.Bitmap
import android.graphics.Color
import android.opengl.GLES11Ext
import android.opengl.GLES20
import com.yy.yycampro.home.impl.thunder.texture.api.CanvasSize
import com.yy.yycampro.home.impl.thunder.texture.processor.ResourceCache
import com.yy.yycampro.home.impl.thunder.texture.processor.OverlayLayerRenderer
import com.yy.yycampro.home.impl.thunder.texture.processor.VideoOverlayProcessor
import tv.athena.klog.api.KLog
import unnamed.DefaultHandler
import unnamed.GLFrameBuffer
import unnamed.GlTextureHelper
import unnamed.ScreenRecordFrame
import unnamed.ScreenRecordLayoutCtrl
import unnamed.ScreenRecordOverlayRenderer
import unnamed.Orderer
import unnamed.OverlayLayerApi
import unnamed.BitmapPinner

/**
 * canvasSize only seeds the requested and active dimensions; ensureCanvas overwrites both with
 * whatever size it is given.
 */
class ScreenRecordFixedCanvasComposer(
    internal val layoutCtrl: ScreenRecordLayoutCtrl,
    internal val overlayImageController: ScreenRecordOverlayImageController,
    private val videoOverlayProcessor: VideoOverlayProcessor?,
    private val overlayLayerApi: OverlayLayerApi,
    private val frameSource: () -> Any?,
    canvasSize: CanvasSize = CanvasSize.PORTRAIT
) {
    /**
     * Guards stopping, released and pendingCallbacks; background and privacy state have separate
     * locks, so setters never wait on release bookkeeping.
     */
    val lock = Any()
    /**
     * Set to true by ensureCanvas before it allocates, and reset to false near the end of a
     * release that got past GL cleanup.
     */
    private var stopping = false
    /**
     * Every setter and ensureCanvas checks this; while it is true, setters release the lease they
     * were handed and report no change.
     */
    @Volatile var released = false
    /**
     * Drained at the end of release; a callback that throws is appended back so a later release
     * runs it again.
     */
    private val pendingCallbacks = mutableListOf<() -> Unit>()
    /**
     * canvasWidth/canvasHeight hold the requested size, while activeWidth/activeHeight hold the
     * size the buffers were built at; compose rebuilds when the two pairs differ.
     */
    @Volatile var canvasWidth = canvasSize.width
    @Volatile var canvasHeight = canvasSize.height
    private var activeWidth = canvasSize.width
    private var activeHeight = canvasSize.height
    private var initialized = false

    /**
     * Filled with exactly three buffers by ensureCanvas and used round-robin by compose; release
     * removes only the buffers whose release succeeded.
     */
    private val frameBuffers = mutableListOf<GLFrameBuffer>()
    private var baseRenderer: DefaultHandler? = null

    private val backgroundLock = Any()
    private var backgroundMode = BackgroundMode.NONE
    private var backgroundColor = Color.BLACK
    private var backgroundPinned: ResourceCache.Lease<Bitmap>? = null
    /**
     * Incremented on every change, so the GL cache uploads again even when the same Bitmap object
     * is set a second time.
     */
    private var backgroundGeneration = 0L
    private var cachedBackgroundBitmap: Bitmap? = null
    /**
     * Starts at -1 because real generations start at 0 and only grow, so the first
     * bindBackgroundTexture call never hits the cache.
     */
    private var cachedBackgroundGeneration = -1L
    /**
     * A value of 0 means no uploaded background texture; the privacy texture below follows the
     * same convention.
     */
    private var backgroundTexture = 0

    private val privacyLock = Any()
    private var privacyPinned: ResourceCache.Lease<Bitmap>? = null
    /**
     * Incremented on each setPrivacy call and by releasePinned; drawPrivacy compares it with
     * cachedPrivacyGeneration to decide whether to upload again.
     */
    private var privacyGeneration = 0L
    private var cachedPrivacyBitmap: Bitmap? = null
    private var cachedPrivacyGeneration = -1L
    private var privacyTexture = 0

    private val compositeOverlay: Orderer
    private var frameIndex = 0

    /**
     * The video overlay renderer, when present, is listed before the image overlay renderer, and
     * that list order is what the orderer receives. The layers are drawn in the order the overlay
     * layer API publishes, as on the camera path.
     */
    init {
        val renderers = buildList {
            if (videoOverlayProcessor != null) {
                add(OverlayLayerRenderer(videoOverlayProcessor))
            }
            add(ScreenRecordOverlayRenderer(overlayImageController))
        }
        compositeOverlay = Orderer(overlayLayerApi, renderers)
    }

    /**
     * Builds the canvas from scratch. It first tears down the previous resources, refuses when
     * released is set, and then allocates three framebuffers, a fresh base renderer and the size
     * bindings for layout and overlays before invoking frameSource. If any step throws, it tries a
     * release and rethrows the original error.
     */
    fun ensureCanvas(canvasWidth: Int, canvasHeight: Int) {
        // 输出画布跟随传入的尺寸；前台矩形在画布内按 layoutCtrl 等比贴合。
        val validatedSize = CanvasSize(width = canvasWidth, height = canvasHeight)
        // Runs first so a rebuild at a new size frees the old buffers and renderer; if that
        // release throws, the error propagates before anything new is allocated.
        release()
        val acquired = synchronized(lock) {
            if (released) {
                false
            } else {
                stopping = true
                true
            }
        }
        if (!acquired) {
            error("ScreenRecordFixedCanvasComposer is stopping")
            return
        }
        try {
            activeWidth = validatedSize.width
            activeHeight = validatedSize.height
            this.canvasWidth = validatedSize.width
            this.canvasHeight = validatedSize.height
            // With three buffers in rotation, a texture returned by compose is not drawn into
            // again until two more compose calls have passed.
            repeat(3) {
                val fb = GLFrameBuffer()
                fb.create(width = validatedSize.width, height = validatedSize.height)
                frameBuffers.add(fb)
            }
            frameIndex = 0
            baseRenderer = DefaultHandler().also { it.init() }
            layoutCtrl.bindCanvasSize(width = validatedSize.width, height = validatedSize.height)
            overlayImageController.bindCanvasSize(width = validatedSize.width, height = validatedSize.height)
            overlayImageController.prepareRenderer(true)
            videoOverlayProcessor?.onInit(textureType = 3553, width = validatedSize.width, height = validatedSize.height)
            // Set only after every allocation and binding has succeeded, so compose sees an
            // initialized canvas only once it is complete.
            initialized = true
            KLog.i(TAG, "init canvas=${validatedSize.width}x${validatedSize.height}")
            // Invoked last, once initialized is true, so anything it triggers sees a complete
            // canvas.
            frameSource.invoke()
        } catch (error: Throwable) {
            // Wrapped so a failure during cleanup cannot replace the error that caused it.
            runCatching { this.release() }
            throw error
        }
    }

    /**
     * Must run on the thread that owns the GL context, because it binds framebuffers, uploads
     * textures and changes the viewport. It returns the colour texture of the buffer drawn this
     * call, sized to the active canvas.
     */
    fun compose(
        frontTexture: Int,
        inputWidth: Int,
        inputHeight: Int
    ): ScreenRecordFrame {
        val canvasWidth = this.canvasWidth
        val canvasHeight = this.canvasHeight
        // Rebuilds on the first call, or when the requested size no longer matches the built size.
        if (!initialized || activeWidth != canvasWidth || activeHeight != canvasHeight) {
            ensureCanvas(canvasWidth, canvasHeight)
        }
        if (frameBuffers.isEmpty()) {
            error("ScreenRecordFixedCanvasComposer not initialized")
        }
        // With three buffers and frameIndex starting at 0, successive calls draw into buffers 0,
        // 1, 2, 0, 1, and so on.
        val dst = frameBuffers[frameIndex % frameBuffers.size]
        frameIndex = (frameIndex + 1) % frameBuffers.size
        val renderer = baseRenderer ?: error("ScreenRecordFixedCanvasComposer renderer not initialized")
        val layout = layoutCtrl.layoutState
        // The caller's viewport is saved here and restored after drawing, because every layer
        // below sets its own viewport.
        val prevViewport = IntArray(4)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, prevViewport, 0)
        dst.bind()
        // Takes mode, color, generation and a pin in one locked step, so a concurrent setter
        // cannot mix old and new values. If BitmapPinner.lookup finds nothing, the bitmap is null
        // and BITMAP mode draws only the black clear.
        val backgroundSnapshot = synchronized(backgroundLock) {
            BackgroundSnapshot(
                mode = backgroundMode,
                color = backgroundColor,
                generation = backgroundGeneration,
                bitmap = (backgroundPinned?.key as Bitmap?)
                    ?.let { bitmap -> BitmapPinner.lookup(bitmap)?.let { PinnedBitmapSnapshot(bitmap, backgroundGeneration, it) } }
            )
        }
        try {
            when (backgroundSnapshot.mode) {
                BackgroundMode.NONE -> {
                    GLES20.glClearColor(0f, 0f, 0f, 1f)
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                    // Called even without a bitmap so that a texture uploaded for an earlier
                    // bitmap generation is deleted once the generation moves on.
                    bindBackgroundTexture(
                        bitmap = null,
                        generation = backgroundSnapshot.generation
                    )
                }
                BackgroundMode.COLOR -> {
                    // Each channel is scaled from 0–255 to 0–1; for example 0x80FF0000 gives red
                    // 1, green 0, blue 0 and alpha about 0.502.
                    GLES20.glClearColor(
                        Color.red(backgroundSnapshot.color) / 255f,
                        Color.green(backgroundSnapshot.color) / 255f,
                        Color.blue(backgroundSnapshot.color) / 255f,
                        Color.alpha(backgroundSnapshot.color) / 255f
                    )
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                    bindBackgroundTexture(
                        bitmap = null,
                        generation = backgroundSnapshot.generation
                    )
                }
                BackgroundMode.BITMAP -> {
                    GLES20.glClearColor(0f, 0f, 0f, 1f)
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                    val bitmap = backgroundSnapshot.bitmap?.bitmap
                    val backgroundTexture = bindBackgroundTexture(
                        bitmap = bitmap,
                        generation = backgroundSnapshot.generation
                    )
                    if (backgroundTexture != 0 && bitmap != null) {
                        // The background uses the whole canvas as its viewport, and the renderer
                        // receives both the bitmap size and the canvas size.
                        GLES20.glViewport(0, 0, activeWidth, activeHeight)
                        renderer.drawTexture(
                            GLES20.GL_TEXTURE_2D,
                            backgroundTexture,
                            null,
                            bitmap.width,
                            bitmap.height,
                            activeWidth,
                            activeHeight
                        )
                    }
                }
            }
        } finally {
            // The unpin sits in finally so the pin taken for the snapshot is returned even when a
            // GL call throws.
            backgroundSnapshot.bitmap?.pin?.unpin()
        }

        // 隐私态快照
        val privacySnapshot = synchronized(privacyLock) {
            // Privacy counts as enabled whenever a lease is set. If its bitmap cannot be looked
            // up, the foreground is hidden and nothing is drawn in its place.
            val current = privacyPinned
            val pinned = (current?.key as Bitmap?)
                ?.let { bitmap -> BitmapPinner.lookup(bitmap)?.let { PinnedBitmapSnapshot(bitmap, privacyGeneration, it) } }
            PrivacySnapshot(
                enabled = current != null,
                bitmap = pinned
            )
        }
        try {
            if (layout.visible) {
                val rectOnCanvas = layoutCtrl.getNormalizedRect()
                // Worked case: a normalized rect (0.1, 0.2, 0.9, 0.6) on a 1000x2000 canvas gives
                // x=100, y=400, w=800, h=800. glY is then 2000-400-800=800, flipping the top-down
                // rect into GL's bottom-left origin.
                val contentX = (rectOnCanvas.left * activeWidth).toInt()
                val contentY = (rectOnCanvas.top * activeHeight).toInt()
                val contentW = ((rectOnCanvas.right - rectOnCanvas.left) * activeWidth).toInt().coerceAtLeast(1)
                val contentH = ((rectOnCanvas.bottom - rectOnCanvas.top) * activeHeight).toInt().coerceAtLeast(1)
                val glY = activeHeight - contentY - contentH
                // 1. 前台层
                val foregroundRect = fitRect(
                    contentLeft = contentX,
                    contentTop = glY,
                    contentWidth = contentW,
                    contentHeight = contentH,
                    frameWidth = inputWidth,
                    frameHeight = inputHeight
                )
                // The live foreground is drawn only when privacy is off, and a frontTexture of 0
                // skips it, leaving the background visible in the rect.
                if (!privacySnapshot.enabled) {
                    if (frontTexture != 0) {
                        GLES20.glViewport(foregroundRect.left, foregroundRect.top, foregroundRect.width, foregroundRect.height)
                        renderer.drawTexture(
                            GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                            frontTexture,
                            null,
                            inputWidth,
                            inputHeight,
                            foregroundRect.width,
                            foregroundRect.height
                        )
                    }
                } else {
                    val privacy = privacySnapshot.bitmap
                    if (privacy != null) {
                        drawPrivacy(
                            renderer = renderer,
                            contentX = contentX,
                            contentY = glY,
                            contentWidth = contentW,
                            contentHeight = contentH,
                            privacySnapshot = privacy
                        )
                    }
                }
                // Rotation is read and logged only; no rotation is applied to the drawn layers.
                val rotation = layout.rotation
                if (rotation != 0f) {
                    KLog.w(TAG, "compose rotation=$rotation not applied yet")
                }
                val target = GLES11Ext.GL_TEXTURE_EXTERNAL_OES.toString(16)
                KLog.i(
                    TAG,
                    "composeBase canvas=${activeWidth}x$activeHeight layout=(${layout.left},${layout.top},${layout.width},${layout.height}) " +
                        "layoutView=${layout.viewWidth}x${layout.viewHeight} normalized=(${rectOnCanvas.left},${rectOnCanvas.top},${rectOnCanvas.width()},${rectOnCanvas.height()}) " +
                        "privacyBitmap=${privacySnapshot.enabled} input=${inputWidth}x$inputHeight target=0x$target container=($contentX,$glY,$contentW,$contentH) " +
                        "dst=(${foregroundRect.left},${foregroundRect.top},${foregroundRect.width},${foregroundRect.height}) mode=FIT_CENTER"
                )
            }

            // 2. 覆盖层绘制
            GLES20.glViewport(0, 0, activeWidth, activeHeight)
            // The renderers prepare the frame in both privacy states. The overlay layers are drawn
            // only when privacy is off; otherwise the image overlay is switched off.
            compositeOverlay.processAll(0, null, activeWidth, activeHeight)
            if (privacySnapshot.enabled) {
                overlayImageController.setOverlayEnabled(false)
            } else {
                overlayImageController.setOverlayEnabled(true)
                val drawResult = compositeOverlay.computeOrder(activeWidth, activeHeight)
                KLog.i(TAG, "drawOverlayLayers ordered=${drawResult.orderedIds} drawn=${drawResult.drawnIds} missing=${drawResult.missingIds} active=${drawResult.activeRenderers.map { it::class.java.simpleName }}")
            }
        } finally {
            // Returns the privacy pin whether or not drawing threw, as with the background pin
            // above.
            privacySnapshot.bitmap?.pin?.unpin()
        }
        // Binding framebuffer 0 hands rendering back to the default target before the caller's
        // viewport is restored.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glViewport(prevViewport[0], prevViewport[1], prevViewport[2], prevViewport[3])
        return ScreenRecordFrame(dst.textureId, activeWidth, activeHeight)
    }

    /**
     * Keeps any pinned background lease untouched only in the sense that setBackground swaps it
     * for null and releases the old one, so a bitmap background is dropped.
     */
    fun setBackgroundColor(color: Int) {
        if (!setBackground(BackgroundMode.COLOR, color, null)) return
        KLog.i(TAG, "setBackgroundColor color=0x${Integer.toHexString(color)}")
    }

    /**
     * The bitmap is copied and pinned before being stored. Passing null clears the background to
     * NONE; when a non-null bitmap cannot be copied or pinned, the call returns and the current
     * background stays. The current color is carried over unchanged.
     */
    fun setBackgroundBitmap(bitmap: Bitmap?) {
        if (released) return
        val pinned = bitmap?.let(::pinBitmap)
        if (bitmap != null && pinned == null) return
        val mode = if (pinned == null) BackgroundMode.NONE else BackgroundMode.BITMAP
        if (!setBackground(mode, backgroundColor, pinned)) return
        KLog.i(TAG, "setBackgroundBitmap bitmap=${bitmap?.width ?: 0}x${bitmap?.height ?: 0}")
    }

    fun clearBackground() {
        if (!setBackground(BackgroundMode.NONE, backgroundColor, null)) return
        KLog.i(TAG, "clearBackground")
    }

    /**
     * Uploads again only when the snapshot's generation or bitmap identity differs from the cached
     * pair. The privacy bitmap is then fitted into the content rect the same way as the
     * foreground.
     */
    fun drawPrivacy(
        renderer: DefaultHandler,
        contentX: Int,
        contentY: Int,
        contentWidth: Int,
        contentHeight: Int,
        privacySnapshot: PinnedBitmapSnapshot
    ) {
        val privacyBitmap = privacySnapshot.bitmap
        if (privacySnapshot.generation != cachedPrivacyGeneration || privacyBitmap !== cachedPrivacyBitmap) {
            if (privacyTexture != 0) {
                GlTextureHelper.deleteTexture(privacyTexture)
                privacyTexture = 0
            }
            cachedPrivacyBitmap = privacyBitmap
            privacyTexture = GlTextureHelper.loadTexture(privacyBitmap)
            cachedPrivacyGeneration = privacySnapshot.generation
        }
        // A failed upload leaves the texture at 0, and the privacy layer is skipped for this
        // frame.
        if (privacyTexture == 0) return
        val rect = fitRect(
            contentLeft = contentX,
            contentTop = contentY,
            contentWidth = contentWidth,
            contentHeight = contentHeight,
            frameWidth = privacyBitmap.width,
            frameHeight = privacyBitmap.height
        )
        GLES20.glViewport(rect.left, rect.top, rect.width, rect.height)
        renderer.drawTexture(
            GLES20.GL_TEXTURE_2D,
            privacyTexture,
            null,
            privacyBitmap.width,
            privacyBitmap.height,
            rect.width,
            rect.height
        )
    }

    /**
     * Returns the cached texture id when both generation and bitmap identity match. Otherwise it
     * deletes the old texture and uploads the new bitmap; a null bitmap yields 0.
     */
    fun bindBackgroundTexture(bitmap: Bitmap?, generation: Long): Int {
        if (generation == cachedBackgroundGeneration && bitmap === cachedBackgroundBitmap) {
            return backgroundTexture
        }
        if (backgroundTexture != 0) {
            GlTextureHelper.deleteTexture(backgroundTexture)
            backgroundTexture = 0
        }
        cachedBackgroundBitmap = bitmap
        backgroundTexture = bitmap?.let { GlTextureHelper.loadTexture(it) } ?: 0
        cachedBackgroundGeneration = generation
        return backgroundTexture
    }

    /**
     * The lease is swapped under the lock, and the previous one is released outside it. The caller
     * always gives up the lease: it is stored, or it is released at once when released is set, and
     * the call then returns false.
     */
    fun setPrivacy(pinned: ResourceCache.Lease<Bitmap>?): Boolean {
        val previous: ResourceCache.Lease<Bitmap>?
        val changed: Boolean
        synchronized(privacyLock) {
            if (released) {
                changed = false
                previous = null
            } else {
                changed = true
                previous = privacyPinned
                privacyPinned = pinned
                privacyGeneration += 1L
            }
        }
        if (!changed) {
            pinned?.release()
            return false
        }
        previous?.release()
        return true
    }

    /**
     * Same ownership rule as setPrivacy; mode, color, lease and generation change together, so a
     * compose snapshot sees them as one.
     */
    fun setBackground(mode: BackgroundMode, color: Int, pinned: ResourceCache.Lease<Bitmap>?): Boolean {
        val previous: ResourceCache.Lease<Bitmap>?
        val changed: Boolean
        synchronized(backgroundLock) {
            if (released) {
                changed = false
                previous = null
            } else {
                changed = true
                previous = backgroundPinned
                backgroundPinned = pinned
                backgroundMode = mode
                backgroundColor = color
                backgroundGeneration += 1L
            }
        }
        if (!changed) {
            pinned?.release()
            return false
        }
        previous?.release()
        return true
    }

    /**
     * Each resource is released inside its own runCatching, and all failures are collected. If any
     * step failed, one exception carrying them as suppressed errors is thrown before initialized,
     * frameIndex and the callbacks are touched, so a later release retries what is left.
     */
    fun release() {
        val errors = mutableListOf<Throwable>()
        if (backgroundTexture != 0) {
            runCatching {
                GlTextureHelper.deleteTexture(backgroundTexture)
                backgroundTexture = 0
                cachedBackgroundBitmap = null
            }.onFailure {
                errors += it
                KLog.e(
                    TAG,
                    "release failed for background texture: ${it.message}",
                    it
                )
            }
        }
        if (privacyTexture != 0) {
            runCatching {
                GlTextureHelper.deleteTexture(privacyTexture)
                privacyTexture = 0
                cachedPrivacyBitmap = null
            }.onFailure {
                errors += it
                KLog.e(
                    TAG,
                    "release failed for privacy texture: ${it.message}",
                    it
                )
            }
        }
        runCatching { videoOverlayProcessor?.onDestroy() }.onFailure {
            errors += it
            KLog.e(
                TAG,
                "release failed for video overlay: ${it.message}",
                it
            )
        }
        runCatching { overlayImageController.release() }.onFailure {
            errors += it
            KLog.e(
                TAG,
                "release failed for image overlay: ${it.message}",
                it
            )
        }
        val releasedBuffers = mutableListOf<GLFrameBuffer>()
        frameBuffers.forEachIndexed { index, frameBuffer ->
            val name = "frame buffer $index"
            runCatching { frameBuffer.release() }
                .onSuccess { releasedBuffers += frameBuffer }
                .onFailure {
                    errors += it
                    KLog.e(
                        TAG,
                        "release failed for $name: ${it.message}",
                        it
                    )
                }
        }
        // Only the buffers that released without error are dropped, so a retry targets just the
        // failed ones.
        frameBuffers.removeAll(releasedBuffers.toSet())
        // The renderer reference is cleared only on a successful destroy, so a failed one stays
        // for a retry.
        runCatching { baseRenderer?.destroy() }
            .onSuccess { baseRenderer = null }
            .onFailure {
                errors += it
                KLog.e(
                    TAG,
                    "release failed for base renderer: ${it.message}",
                    it
                )
            }
        if (errors.isNotEmpty()) throw IllegalStateException("录屏composer剩余资源未释放，保留producer owner").apply { errors.forEach(::addSuppressed) }
        frameIndex = 0
        initialized = false
        // Pinned leases are let go only when released is already set; otherwise the background and
        // privacy settings survive a rebuild.
        val (shouldReleasePinned, callbacks) = synchronized(lock) {
            stopping = false
            val wasReleased = released
            val pending = pendingCallbacks.toList()
            pendingCallbacks.clear()
            wasReleased to pending
        }
        // If letting go of the leases fails, the drained callbacks are put back before rethrowing
        // so they are not lost.
        val pinnedResult = runCatching { if (shouldReleasePinned) releasePinned() }
        if (pinnedResult.isFailure) {
            synchronized(lock) { pendingCallbacks += callbacks }
            throw pinnedResult.exceptionOrNull()!!
        }
        val callbackErrors = mutableListOf<Throwable>()
        // Every callback runs even if an earlier one throws; the failed ones are queued again and
        // reported together.
        callbacks.forEach { callback ->
            runCatching { callback.invoke() }.onFailure {
                synchronized(lock) { pendingCallbacks += callback }
                callbackErrors += it
            }
        }
        if (callbackErrors.isNotEmpty()) throw IllegalStateException("录屏composer退出监听未完整结算").apply { callbackErrors.forEach(::addSuppressed) }
        KLog.i(TAG, "release完成")
    }

    /**
     * Marks the composer released for a shutdown. While it still holds GL objects (from
     * ensureCanvas until a release completes), onReleased is queued and runs at the end of the
     * release() that the GL thread performs, and false is returned. Otherwise there is nothing
     * left on the GL side: the pinned leases are let go here and true tells the caller to finish
     * at once.
     */
    fun requestRelease(onReleased: () -> Unit): Boolean {
        val holdsGl = synchronized(lock) {
            released = true
            if (stopping) pendingCallbacks += onReleased
            stopping
        }
        if (holdsGl) return false
        releasePinned()
        return true
    }

    /**
     * Each lease is read under its lock but released outside it. The field is cleared only if it
     * still holds the same lease, so a setter that stored a new lease in between keeps it.
     */
    fun releasePinned() {
        val background = synchronized(backgroundLock) { backgroundPinned }
        background?.release()
        synchronized(backgroundLock) { if (backgroundPinned === background) { backgroundPinned = null; backgroundMode = BackgroundMode.NONE; backgroundGeneration += 1L } }
        val privacy = synchronized(privacyLock) { privacyPinned }
        privacy?.release()
        synchronized(privacyLock) { if (privacyPinned === privacy) { privacyPinned = null; privacyGeneration += 1L } }
    }

    /**
     * Coordinates are in GL viewport space, with the origin at the bottom-left, as compose passes
     * them.
     */
    data class ViewportRect(val left: Int, val top: Int, val width: Int, val height: Int)

    data class BackgroundSnapshot(val mode: BackgroundMode, val color: Int, val generation: Long, val bitmap: PinnedBitmapSnapshot?)
    /**
     * Ties a bitmap to the generation it was read at and to the pin that must be unpinned after
     * drawing.
     */
    data class PinnedBitmapSnapshot(val bitmap: Bitmap, val generation: Long, val pin: ResourceCache.Pin<Bitmap>)
    data class PrivacySnapshot(val enabled: Boolean, val bitmap: PinnedBitmapSnapshot?)

    enum class BackgroundMode { NONE, COLOR, BITMAP }

    companion object {
        private const val TAG = "ScreenRecordComposer"

        /**
         * Returns null for a recycled bitmap or a failed copy. The copy keeps the source config,
         * or ARGB_8888 when the config is null. If pinning fails, the copy is recycled so it does
         * not linger.
         */
        fun pinBitmap(bitmap: Bitmap): ResourceCache.Lease<Bitmap>? {
            if (bitmap.isRecycled) return null
            val copy = runCatching { bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false) }
                .getOrElse { error ->
                    KLog.e(TAG, "Failed to copy screen-record bitmap", error)
                    null
                }
                ?: return null
            return BitmapPinner.pin(copy).also { pinned -> if (pinned == null && !copy.isRecycled) copy.recycle() }
        }

        // 按画幅等比贴合前台矩形，不拉伸。
        fun fitRect(
            contentLeft: Int,
            contentTop: Int,
            contentWidth: Int,
            contentHeight: Int,
            frameWidth: Int,
            frameHeight: Int
        ): ViewportRect {
            // A zero or negative frame size falls back to the whole content rect, with width and
            // height at least 1.
            if (frameWidth <= 0 || frameHeight <= 0) {
                return ViewportRect(contentLeft, contentTop, contentWidth.coerceAtLeast(1), contentHeight.coerceAtLeast(1))
            }
            // Worked case: a 1920x1080 frame (ratio about 1.78) into 800x800 content (ratio 1)
            // takes the first branch. That gives width 800, height 450 and offsetY 175, so the
            // result is (left, top+175, 800, 450).
            val frameRatio = frameWidth.toFloat() / frameHeight.toFloat()
            val contentRatio = contentWidth.toFloat() / contentHeight.toFloat()
            val fitWidth: Int
            val fitHeight: Int
            if (frameRatio > contentRatio) {
                fitWidth = contentWidth.coerceAtLeast(1)
                fitHeight = (fitWidth / frameRatio).toInt().coerceAtLeast(1)
            } else {
                fitHeight = contentHeight.coerceAtLeast(1)
                fitWidth = (fitHeight * frameRatio).toInt().coerceAtLeast(1)
            }
            // Centers the fitted rect; an odd leftover pixel is dropped by integer division, so
            // the rect leans toward the left or bottom edge.
            val offsetX = (contentWidth - fitWidth) / 2
            val offsetY = (contentHeight - fitHeight) / 2
            return ViewportRect(contentLeft + offsetX, contentTop + offsetY, fitWidth, fitHeight)
        }
    }
}
