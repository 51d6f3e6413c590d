/*
 * Keeps a keyed set of overlay images, uploads their bitmaps to GL textures and draws them over
 * each frame in z-order. The ImageOverlayHost methods may be called from any thread: they only
 * change shared maps under one lock and queue work, which is bitmaps to load, texture ids to
 * delete and cache leases to release. The GL side does the rest: onInit moves the lifecycle to
 * ACTIVE, prepareFrame records the output geometry, deletes and loads textures and releases
 * leases, and renderImages draws a sorted snapshot. Texture coordinates are recomputed from each
 * image's screen rect whenever the output size or mapping changes, and release moves to a terminal
 * state that tears GL resources down on the next frame.
 */
package com.yy.yycampro.home.impl.thunder.texture.processor

import android.graphics.Bitmap
import android.graphics.RectF
import android.os.SystemClock
import java.nio.FloatBuffer
import java.util.concurrent.ConcurrentHashMap
import tv.athena.klog.api.KLog
import unnamed.BitmapCacheHolder
import unnamed.CameraProcessOutputGeometry
import unnamed.CommonHelpers
import unnamed.GpuFrameProcessor
import unnamed.GlTextureHelper
import unnamed.ImageInfo
import unnamed.ImageOverlayHost
import unnamed.InitCallback
import unnamed.LogFormatter
import unnamed.LogUtil
import unnamed.TextureActionDispatcher
import unnamed.Trace
import unnamed.ZOrderComparator

/**
 * initCallback is invoked after onInit succeeds, and only if the processor is still ACTIVE and not
 * released at that point.
 */
class OverlayImageProcessor(
    private val initCallback: InitCallback
) : GpuFrameProcessor, ImageOverlayHost {

    companion object {
        // Copies the layout state of [source] into [target], keeping target's id, bitmap and texture.
        private fun copyImageState(target: ImageInfo, source: ImageInfo) {
            target.textureX = source.textureX
            target.textureY = source.textureY
            target.textureWidth = source.textureWidth
            target.textureHeight = source.textureHeight
            target.alpha = source.alpha
            target.rotation = source.rotation
            target.zOrder = source.zOrder
            target.visible = source.visible
            // The rect is copied into a new RectF so that later edits to the caller's rect do not
            // move the stored image.
            target.screenRect = source.screenRect?.let { RectF(it) }
            target.viewWidth = source.viewWidth
            target.viewHeight = source.viewHeight
        }

        /**
         * Gives the copy its own RectF, so rendering snapshots and stored entries never share a
         * mutable rect with the source.
         */
        fun copyWithTextureId(image: ImageInfo, textureId: Int): ImageInfo =
            image.copy(textureId = textureId, screenRect = image.screenRect?.let { RectF(it) })
    }

    /**
     * Output size, mapping and the normalized flag are read and written only under lock; a size of
     * zero or less makes recalculateCoords skip all work.
     */
    var outputWidth = 0
    var outputHeight = 0
    private var normalized = false
    val lock = Any() // Unified lock for all shared state
    /**
     * Stored ImageInfo objects belong to this map and are changed in place (textureId, layout), so
     * code outside the lock works on copies.
     */
    val images = mutableMapOf<String, ImageInfo>()
    /**
     * GL texture ids waiting to be deleted on the GL thread; ids are added from any thread.
     */
    private val pendingDeletes = TextureIdQueue<Int>()
    /**
     * Bitmaps waiting for upload, keyed by image id and drained by loadPendingTextures.
     */
    private val pendingLoads = SequencedCache<Bitmap>()
    /**
     * One cache lease per image that has a bitmap, taken in upsertImage and handed to releaseQueue
     * when the bitmap is replaced or the image is removed.
     */
    private val textureHandles = mutableMapOf<String, ResourceCache.Lease<Bitmap>>()
    /**
     * Leases are never released directly by the host methods; they are queued here and released
     * from prepareFrame.
     */
    private val releaseQueue = AtomicReleaseQueue<ResourceCache.Lease<Bitmap>> { it.release() }

    /**
     * Set to false only after a failed onInit or by release; nothing in this class sets it back to
     * true.
     */
    @Volatile
    private var enabled = true
    /**
     * UNINITIALIZED moves to INITIALIZING in onInit, then to ACTIVE on success; a failed init and
     * onDestroy return to UNINITIALIZED, and release sets TERMINAL, which is never left.
     */
    private enum class GlLifecycle {
        UNINITIALIZED,
        INITIALIZING,
        ACTIVE,
        TERMINAL
    }

    private var lifecycle = GlLifecycle.UNINITIALIZED
    @Volatile
    private var released = false
    @Volatile
    private var renderingPaused = false

    private val chainName = "OverlayImage"
    private var outputMapping = CameraProcessOutputGeometry()
    val renderer = OverlayImageRenderer()
    /**
     * Log throttles are kept per image id; throttle entries for an id are dropped when that image
     * is removed or all images are cleared.
     */
    private val upsertThrottles = ConcurrentHashMap<String, ThrottleState>()
    private val loadThrottles = ConcurrentHashMap<String, ThrottleState>()
    private val deleteThrottle = ThrottleState()
    /**
     * Collects deleted ids between throttled debug logs so one log line can report several frames
     * of deletions.
     */
    private val deletedTextureIds = mutableListOf<Int>()

    /**
     * Not synchronized; throttleLog mutates it, and started == false makes the first call always
     * log.
     */
    class ThrottleState {
        var lastTimeMillis = 0L
        var suppressedCount = 0
        var started = false
    }


    /**
     * Adds a new image or updates an existing one under lock, then logs outside the lock from
     * values snapshotted inside it.
     */
    override fun upsertImage(image: ImageInfo) {
        var shouldRecalculate = false
        var isNewImage = false
        var bitmapChanged = false
        var outputWidthSnapshot = 0
        var outputHeightSnapshot = 0
        synchronized(lock) {
            // After release the call is ignored silently.
            if (released) return@synchronized
            val current = images[image.id]
            if (current == null) {
                // New entries always start with textureId 0; loadPendingTextures assigns the real
                // id after upload, so a caller-supplied textureId is ignored.
                val toStore = copyWithTextureId(image, textureId = 0)
                val bitmap = toStore.bitmap
                val ref = bitmap?.let { BitmapCacheHolder.textureCache.acquireLease(it) }
                // If the cache refuses a lease for the bitmap, the image is not added at all.
                if (bitmap != null && ref == null) return@synchronized
                if (ref != null) {
                    textureHandles[image.id] = ref
                }
                if (bitmap != null) {
                    pendingLoads.put(image.id, bitmap)
                }
                images[image.id] = toStore
                shouldRecalculate = true
                isNewImage = true
                // Output size is captured here so the log line outside the lock shows the size
                // this update was applied against.
                outputWidthSnapshot = outputWidth
                outputHeightSnapshot = outputHeight
            } else {
                val oldBitmap = current.bitmap
                val newBitmap = image.bitmap
                var oldRef: ResourceCache.Lease<Bitmap>? = null
                // Compared by identity: passing the same bitmap instance keeps the current texture
                // and only the layout is copied.
                if (oldBitmap !== newBitmap) {
                    val ref = newBitmap?.let { BitmapCacheHolder.textureCache.acquireLease(it) }
                    // A refused lease aborts the whole update, including the layout fields.
                    if (newBitmap != null && ref == null) return@synchronized
                    // oldRef is the lease for the previous bitmap, removed when the new bitmap is
                    // null and replaced by put otherwise.
                    oldRef = if (ref == null) {
                        textureHandles.remove(image.id)
                    } else {
                        textureHandles.put(image.id, ref)
                    }
                    // A new bitmap leaves textureId unchanged, so the old texture keeps drawing
                    // until loadPendingTextures commits the new upload; a null one drops it.
                    current.bitmap = image.bitmap
                    val newBitmapValue = image.bitmap
                    if (newBitmapValue != null) {
                        pendingLoads.put(image.id, newBitmapValue)
                    } else if (current.textureId != 0) {
                        pendingDeletes.add(current.textureId)
                        current.textureId = 0
                    }
                    if (oldRef != null) {
                        releaseQueue.enqueue(oldRef)
                    }
                    bitmapChanged = true
                }
                // Copies layout only; id, bitmap and textureId of the stored entry are kept.
                copyImageState(current, image)
                shouldRecalculate = true
                isNewImage = false
                outputWidthSnapshot = outputWidth
                outputHeightSnapshot = outputHeight
            }
        }
        if (shouldRecalculate) {
            recalculateCoords()
            if (isNewImage) {
                KLog.i(
                    "OverlayImageProcessor",
                    "upsertImage add id=${image.id} textureRect=${image.textureX},${image.textureY},${image.textureWidth},${image.textureHeight} screenRect=${image.screenRect} view=${image.viewWidth}x${image.viewHeight} output=${outputWidthSnapshot}x${outputHeightSnapshot}"
                )
            } else {
                // Updates are logged at most once per second per id; for example, five updates
                // inside one second give one line, and the next line carries suppressed=4.
                val throttleState = upsertThrottles.getOrPut(image.id) { ThrottleState() }
                val suppressed = throttleLog(throttleState)
                if (suppressed >= 0) {
                    val suppressedSuffix = if (suppressed > 0) " suppressed=$suppressed" else ""
                    KLog.i(
                        "OverlayImageProcessor",
                        "upsertImage update id=${image.id} bitmapChanged=$bitmapChanged textureRect=${image.textureX},${image.textureY},${image.textureWidth},${image.textureHeight} screenRect=${image.screenRect} view=${image.viewWidth}x${image.viewHeight} output=${outputWidthSnapshot}x${outputHeightSnapshot}$suppressedSuffix"
                    )
                }
            }
        }
    }

    /**
     * Throttle state is dropped before taking the lock, so a later upsert with the same id logs as
     * if fresh.
     */
    override fun removeImage(imgId: String) {
        KLog.i("OverlayImageProcessor", "removeImage: id=$imgId")
        upsertThrottles.remove(imgId)
        loadThrottles.remove(imgId)
        synchronized(lock) {
            val info = images.remove(imgId)
            if (info != null) {
                // pendingLoads.lock is taken while lock is held; any code taking both must use the
                // same order.
                synchronized(pendingLoads.lock) {
                    pendingLoads.entries.remove(imgId)
                }
                val textureRef = textureHandles.remove(imgId)
                if (textureRef != null) {
                    releaseQueue.enqueue(textureRef)
                }
                // A textureId of 0 means no texture was uploaded, so there is nothing to delete.
                if (info.textureId != 0) {
                    pendingDeletes.add(info.textureId)
                }
            }
        }
    }

    /**
     * Drops every image, queues their textures for deletion and their leases for release, then
     * flushes the release queue while still under lock.
     */
    override fun detachAllImages() {
        upsertThrottles.clear()
        loadThrottles.clear()
        val removedCount: Int
        synchronized(lock) {
            removedCount = images.size
            // Leases are copied out before the map is cleared so they can still be queued below.
            val refs = textureHandles.values.toList()
            for ((_, image) in images) {
                if (image.textureId != 0) {
                    pendingDeletes.add(image.textureId)
                }
            }
            images.clear()
            textureHandles.clear()
            pendingLoads.clear()
            for (ref in refs) {
                releaseQueue.enqueue(ref)
            }
            releaseQueue.flushPending()
        }
        LogUtil.logCount(removedCount, "detachAllImages count=", "OverlayImageProcessor")
    }

    /**
     * Drops every image like detachAllImages but only queues the leases, without flushing the
     * release queue.
     */
    override fun clearAllImages() {
        KLog.i("OverlayImageProcessor", "clearAllImages")
        upsertThrottles.clear()
        loadThrottles.clear()
        synchronized(lock) {
            val refs = textureHandles.values.toList()
            for ((_, image) in images) {
                if (image.textureId != 0) {
                    pendingDeletes.add(image.textureId)
                }
            }
            images.clear()
            textureHandles.clear()
            pendingLoads.clear()
            for (ref in refs) {
                releaseQueue.enqueue(ref)
            }
        }
    }

    /**
     * Reads the geometry under lock and projects outside it; in normalized mode the projected
     * quad's bounds include the image rotation.
     */
    override fun computeImageRect(image: ImageInfo): TextureGeometry.TextureCoords {
        val rect = image.screenRect ?: RectF()
        val (sizePair, mapping, isNormalized) = synchronized(lock) {
            Triple(outputWidth to outputHeight, outputMapping, normalized)
        }
        val (width, height) = sizePair
        if (width > 0 && height > 0) {
            return if (isNormalized) {
                QuadProjector.projectQuad(
                    rect.left, rect.top, rect.width(), rect.height(),
                    image.viewWidth, image.viewHeight, width, height, mapping, image.rotation
                ).bounds()
            } else {
                TextureGeometry.CropHelper.textureCoords(
                    rect.left, rect.top, rect.width(), rect.height(),
                    image.viewWidth.coerceAtLeast(1), image.viewHeight.coerceAtLeast(1), width, height, false
                )
            }
        }
        // An unknown output size (zero or less) falls through to the non-projected path with that
        // size.
        return TextureGeometry.CropHelper.textureCoords(
            rect.left, rect.top, rect.width(), rect.height(),
            image.viewWidth.coerceAtLeast(1), image.viewHeight.coerceAtLeast(1), width, height, false
        )
    }

    /**
     * Only sets the flag; isRenderable and the load step of prepareFrame read it.
     */
    override fun setRenderingPaused(paused: Boolean) {
        renderingPaused = paused
        LogUtil.logFlag("setRenderingPaused: ", "OverlayImageProcessor", paused)
    }

    /**
     * Uses a plain size-only mapping with non-normalized coordinates, draws all images and returns
     * the input texture id unchanged.
     */
    override fun drawFrame(textureId: Int, pos: FloatBuffer, w: Int, h: Int): Int {
        prepareFrame(w, h, CameraProcessOutputGeometry(w, h), false)
        renderImages(emptySet(), w, h)
        return textureId
    }

    /**
     * Runs on the GL thread before drawing: stores the geometry, recomputes coordinates if it
     * changed, then performs the GL work queued by the host methods.
     */
    fun prepareFrame(w: Int, h: Int, outputTransform: CameraProcessOutputGeometry, normalizedCoords: Boolean) {
        val geometryChanged = synchronized(lock) {
            // Once TERMINAL, new geometry is ignored.
            if (lifecycle == GlLifecycle.TERMINAL) {
                false
            } else {
                // Recalculation only happens when size, mapping or coordinate mode differ from the
                // last call, not on every frame.
                val changed = !(outputWidth == w && outputHeight == h && outputMapping == outputTransform && normalized == normalizedCoords)
                outputWidth = w
                outputHeight = h
                outputMapping = outputTransform
                normalized = normalizedCoords
                changed
            }
        }
        if (geometryChanged) {
            recalculateCoords()
        }
        val current = synchronized(lock) { lifecycle }
        // In the terminal state the GL thread deletes queued textures and releases the renderer if
        // it still holds resources, then returns without loading.
        if (current == GlLifecycle.TERMINAL) {
            if (renderer.isReady()) {
                deletePendingTextures()
                renderer.release()
            }
            synchronized(lock) { releaseQueue.flushPending() }
            return
        }
        if (current != GlLifecycle.ACTIVE || !renderer.isReady()) {
            synchronized(lock) { releaseQueue.flushPending() }
            return
        }
        val hasWork = synchronized(lock) {
            lifecycle == GlLifecycle.ACTIVE && !released && releaseQueue.isOpen()
        }
        if (!hasWork) return
        Trace.sectionStart("Chain.$chainName")
        try {
            Trace.sectionStart("Chain.$chainName.Deletes")
            deletePendingTextures()
            Trace.sectionEnd("Chain.$chainName.Deletes")

            // When disabled or paused, uploads are skipped and the bitmaps stay queued for a later
            // frame.
            if (enabled && !renderingPaused) {
                Trace.sectionStart("Chain.$chainName.Loads")
                loadPendingTextures()
                Trace.sectionEnd("Chain.$chainName.Loads")
            }

            Trace.sectionStart("Chain.$chainName.Recycles")
            // Leases are drained under the queue's lock but released outside it.
            val refs = synchronized(releaseQueue.lock) {
                releaseQueue.drainAll()
            }
            releaseQueue.releaseAll(refs)
            Trace.sectionEnd("Chain.$chainName.Recycles")
        } catch (e: Exception) {
            KLog.e("OverlayImageProcessor", "Error preparing frame", e)
        } finally {
            Trace.sectionEnd("Chain.$chainName")
        }
    }

    /**
     * Returns how many calls were suppressed since the last allowed log, or -1 to suppress; for
     * example, calls at 0, 200, 500 and 1100 ms return 0, -1, -1 and 2.
     */
    private fun throttleLog(throttle: ThrottleState): Int {
        val now = SystemClock.elapsedRealtime()
        if (!throttle.started || now - throttle.lastTimeMillis >= 1000L) {
            val suppressed = throttle.suppressedCount
            throttle.lastTimeMillis = now
            throttle.suppressedCount = 0
            throttle.started = true
            return suppressed
        } else {
            throttle.suppressedCount += 1
            return -1
        }
    }

    /**
     * Takes copies of the stored images in z-order under lock, with crop quads computed in the
     * same critical section, and draws them outside the lock.
     */
    fun renderImages(excludedIds: Set<String> = emptySet(), outputWidth: Int, outputHeight: Int) {
        if (!isRenderable()) return
        val (renderList, imagesSnapshot, cropRects) = synchronized(lock) {
            val base = images.values.filter { image -> image.id !in excludedIds }
            val sortedSnapshot = base.map { image ->
                copyWithTextureId(image, image.textureId)
            }
            val sorted = sortedSnapshot.sortedWith(ZOrderComparator())
            val crops = sorted.mapNotNull { image ->
                val crop = computeCrop(image)
                crop?.let { image.id to it }
            }.toMap()
            Triple(sorted, this.outputWidth to this.outputHeight, crops)
        }
        val (w, h) = imagesSnapshot
        // The renderer gets null instead of an empty map when no image has a crop.
        if (cropRects.isEmpty()) {
            renderer.drawImages(renderList, w, h, null)
        } else {
            renderer.drawImages(renderList, w, h, cropRects)
        }
    }

    /**
     * Resets the mapping to a plain size-only mapping but leaves the normalized flag as it was.
     */
    override fun onOutputSizeChanged(w: Int, h: Int) {
        LogFormatter.logSize(w, h, "onOutputSizeChanged: ", "x", "OverlayImageProcessor")
        synchronized(lock) {
            if (lifecycle == GlLifecycle.TERMINAL) return
            outputWidth = w
            outputHeight = h
            outputMapping = CameraProcessOutputGeometry(w, h)
        }
        recalculateCoords()
    }

    /**
     * Initializes the renderer only when coming from UNINITIALIZED; any other state logs a warning
     * and returns.
     */
    override fun onInit(textureTarget: Int, width: Int, height: Int) {
        LogFormatter.logCounts(
            CommonHelpers.buildMixedBuilder(textureTarget, width, "onInit: textureTarget=", ", size=", "x"),
            height,
            "OverlayImageProcessor"
        )
        val shouldInitialize = synchronized(lock) {
            when (lifecycle) {
                GlLifecycle.UNINITIALIZED -> {
                    // INITIALIZING is set before renderer.init runs outside the lock, so a second
                    // onInit in the meantime is ignored.
                    lifecycle = GlLifecycle.INITIALIZING
                    outputWidth = width
                    outputHeight = height
                    outputMapping = CameraProcessOutputGeometry(width, height)
                    normalized = false
                    true
                }
                GlLifecycle.INITIALIZING, GlLifecycle.ACTIVE, GlLifecycle.TERMINAL -> false
            }
        }
        if (!shouldInitialize) {
            KLog.w("OverlayImageProcessor", "onInit ignored lifecycle=${synchronized(lock) { lifecycle }}")
            return
        }
        try {
            renderer.init()
            val restored = synchronized(lock) {
                if (lifecycle != GlLifecycle.INITIALIZING || released || !releaseQueue.isOpen()) {
                    null
                } else {
                    // Every image with a live bitmap is queued for upload, since onDestroy set
                    // their texture ids to 0.
                    lifecycle = GlLifecycle.ACTIVE
                    for (image in images.values) {
                        val bitmap = image.bitmap?.takeIf { !it.isRecycled }
                        if (bitmap != null) {
                            pendingLoads.put(image.id, bitmap)
                        }
                    }
                    images.size
                }
            }
            // When the state check fails, the freshly initialized renderer is released at once.
            if (restored == null) {
                renderer.release()
                KLog.i("OverlayImageProcessor", "onInit discarded after terminal transition")
                return
            }
            KLog.i("OverlayImageProcessor", "OverlayImageProcessor initialized successfully")
            recalculateCoords()

            if (restored > 0) {
                KLog.i("OverlayImageProcessor", "Restoring $restored images: marking for texture reload")
            }
            // The callback runs outside the lock and only if no release happened since activation.
            val shouldNotify = synchronized(lock) { lifecycle == GlLifecycle.ACTIVE && !released }
            if (shouldNotify) {
                initCallback.invoke()
            }
        } catch (e: Exception) {
            // Renderer release errors are swallowed so the state rollback below still runs.
            runCatching { renderer.release() }
            synchronized(lock) {
                if (lifecycle == GlLifecycle.INITIALIZING) {
                    lifecycle = GlLifecycle.UNINITIALIZED
                }
                releaseQueue.flushPending()
            }
            KLog.e("OverlayImageProcessor", "Failed to initialize", e)
            // A failed init turns the processor off for good.
            enabled = false
        }
    }

    /**
     * Drops GL objects for the current context: texture ids are zeroed so the next onInit reloads
     * every bitmap, and the lifecycle returns to UNINITIALIZED unless it is TERMINAL.
     */
    override fun onDestroy() {
        LogFormatter.logCounts(
            CommonHelpers.buildMixedBuilder(synchronized(lock) { images.size }, synchronized(pendingDeletes.lock) { pendingDeletes.ids.size }, "onDestroy imageCount=", " pendingDelete=", " pendingLoad="),
            synchronized(pendingLoads.lock) { pendingLoads.entries.size },
            "OverlayImageProcessor"
        )
        val textureIdsToDelete = mutableListOf<Int>()
        synchronized(lock) {
            if (lifecycle != GlLifecycle.TERMINAL) {
                lifecycle = GlLifecycle.UNINITIALIZED
            }
            releaseQueue.flushPending()
            pendingLoads.clear()
            for ((_, image) in images) {
                if (image.textureId != 0) {
                    textureIdsToDelete.add(image.textureId)
                    image.textureId = 0
                }
            }
        }
        // Without a ready renderer the queued deletions are dropped instead of deleted.
        if (renderer.isReady()) {
            for (textureId in textureIdsToDelete) {
                GlTextureHelper.deleteTexture(textureId)
            }
            for (textureId in pendingDeletes.drain()) {
                GlTextureHelper.deleteTexture(textureId)
            }
        } else {
            pendingDeletes.clear()
        }
        renderer.release()
    }

    override fun isEnabled(): Boolean = enabled

    /**
     * True only while the renderer is ready and the lifecycle is ACTIVE.
     */
    override fun isInitialized(): Boolean = renderer.isReady() && synchronized(lock) { lifecycle == GlLifecycle.ACTIVE }

    fun isRenderable(): Boolean = enabled && !renderingPaused && isInitialized()

    /**
     * Called from renderImages with lock held, so it reads the shared geometry fields directly;
     * returns null in non-normalized mode or when any size is zero or less.
     */
    fun computeCrop(image: ImageInfo): QuadProjector.ProjectedQuad? {
        if (!normalized) return null
        val rect = image.screenRect ?: return null
        if (image.viewWidth <= 0 || image.viewHeight <= 0 || outputWidth <= 0 || outputHeight <= 0) return null
        return QuadProjector.projectQuad(
            rect.left, rect.top, rect.width(), rect.height(),
            image.viewWidth, image.viewHeight, outputWidth, outputHeight, outputMapping, image.rotation
        )
    }


    /**
     * The return inside synchronized leaves the whole method, since synchronized is inline.
     */
    private fun recalculateCoords() {
        val (updatedCount, size, mapping) = synchronized(lock) {
            if (outputWidth <= 0 || outputHeight <= 0) return
            val allImages = images.values
            var updated = 0
            for (image in allImages) {
                // Images without a screen rect or without a positive view size keep their current
                // texture coordinates.
                val rect = image.screenRect ?: continue
                if (image.viewWidth > 0 && image.viewHeight > 0) {
                    val coords = if (normalized) {
                        QuadProjector.projectQuad(
                            rect.left, rect.top, rect.width(), rect.height(),
                            image.viewWidth, image.viewHeight, outputWidth, outputHeight, outputMapping, image.rotation
                        ).bounds()
                    } else {
                        TextureGeometry.CropHelper.textureCoords(
                            rect.left, rect.top, rect.width(), rect.height(),
                            image.viewWidth, image.viewHeight, outputWidth, outputHeight, false
                        )
                    }
                    image.textureX = coords.x
                    image.textureY = coords.y
                    // A rect of zero width or height updates the position but keeps the previous
                    // texture size.
                    if (rect.width() > 0 && rect.height() > 0) {
                        image.textureWidth = coords.width
                        image.textureHeight = coords.height
                    }
                    updated++
                }
            }
            Triple(updated, outputWidth to outputHeight, outputMapping)
        }
        if (updatedCount > 0) {
            val (w, h) = size
            KLog.i(
                "OverlayImageProcessor",
                "Recalculated normalized coords for $updatedCount images with size ${w}x${h} output=${mapping.outputWidth}x${mapping.outputHeight} processorToOutput=${mapping.processorToOutput.rotation}/${mapping.processorToOutput.mirrored} outputToPreview=${mapping.outputToPreview.rotation}/${mapping.outputToPreview.mirrored}"
            )
        }
    }

    /**
     * Uploads each drained bitmap and swaps it into its image only if the image still holds that
     * same bitmap after the upload.
     */
    private fun loadPendingTextures() {
        val textureLoads = pendingLoads.drain()
        if (textureLoads.isEmpty()) return
        for ((id, cached) in textureLoads) {
            val bitmap = cached.value
            val loadItem = synchronized(lock) {
                val image = images[id] ?: return@synchronized null
                // Skips entries whose image was removed or whose bitmap was replaced or recycled
                // after being queued.
                if (lifecycle != GlLifecycle.ACTIVE || image.bitmap !== bitmap || bitmap.isRecycled) return@synchronized null
                // The pin holds the bitmap in the cache for the length of the upload.
                val pin = BitmapCacheHolder.textureCache.acquirePin(bitmap) ?: return@synchronized null
                Pair(image.textureId, pin)
            } ?: continue
            val (oldTextureId, pin) = loadItem
            var textureId = 0
            var newActiveTextureId = oldTextureId
            try {
                textureId = GlTextureHelper.loadTexture(bitmap)
                if (textureId != 0) {
                    var committed = false
                    // The upload ran outside the lock, so the image is looked up again before the
                    // new id is stored.
                    synchronized(lock) {
                        val image = images[id]
                        if (lifecycle == GlLifecycle.ACTIVE && image != null && image.bitmap === bitmap) {
                            image.textureId = textureId
                            committed = true
                            newActiveTextureId = textureId
                        } else {
                            newActiveTextureId = oldTextureId
                        }
                    }
                    // A texture uploaded for a bitmap that is no longer current is deleted;
                    // otherwise the texture it replaces is deleted.
                    if (!committed) {
                        pendingDeletes.add(textureId)
                    } else if (oldTextureId != 0 && oldTextureId != textureId) {
                        pendingDeletes.add(oldTextureId)
                    }
                }
            } catch (e: Exception) {
                KLog.e("OverlayImageProcessor", "Failed to load texture for image $id revision=${cached.revision}", e)
                // On failure the bitmap is queued again, and retried on a later frame only while
                // it is still current.
                synchronized(lock) {
                    if (lifecycle == GlLifecycle.ACTIVE && images[id]?.bitmap === bitmap && !bitmap.isRecycled) {
                        pendingLoads.put(id, bitmap)
                    }
                }
                continue
            } finally {
                // Runs on both success and failure, so every pin taken above is released.
                pin.unpin()
            }
            val throttleState = loadThrottles.getOrPut(id) { ThrottleState() }
            val suppressed = throttleLog(throttleState)
            if (suppressed >= 0) {
                val (outputWidthSnapshot, outputHeightSnapshot) = synchronized(lock) {
                    outputWidth to outputHeight
                }
                val suppressedSuffix = if (suppressed > 0) " suppressed=$suppressed" else ""
                val builder = StringBuilder()
                    .append("Loaded texture for image ").append(id)
                    .append(" revision=").append(cached.revision)
                LogFormatter.appendTextureChange(
                    oldTextureId,
                    textureId,
                    ": oldTextureId=",
                    ", newTextureId=",
                    builder
                )
                KLog.i(
                    "OverlayImageProcessor",
                    builder
                        .append(", activeTextureId=").append(newActiveTextureId)
                        .append(", output=").append(outputWidthSnapshot).append("x").append(outputHeightSnapshot)
                        .append(suppressedSuffix)
                        .toString()
                )
            }
        }
    }

    /**
     * Deleted ids pile up in deletedTextureIds until the throttle allows a log; for example, three
     * frames deleting 1, 2 and 3 ids inside one second give one line listing 6 ids.
     */
    private fun deletePendingTextures() {
        val textureIds = pendingDeletes.drain()
        if (textureIds.isEmpty()) return
        for (textureId in textureIds) {
            GlTextureHelper.deleteTexture(textureId)
            deletedTextureIds.add(textureId)
        }
        val suppressed = throttleLog(deleteThrottle)
        if (suppressed >= 0) {
            KLog.d("OverlayImageProcessor", "Deleted ${deletedTextureIds.size} textures: $deletedTextureIds")
            deletedTextureIds.clear()
        }
    }

    /**
     * Runs at most once; it clears all state under lock and leaves GL teardown to prepareFrame's
     * terminal path.
     */
    fun release() {
        val queuedLeases: Int
        synchronized(lock) {
            if (released) return
            // Textures exist only while ACTIVE, so otherwise the queued deletions are dropped.
            val hadGlResources = lifecycle == GlLifecycle.ACTIVE
            released = true
            lifecycle = GlLifecycle.TERMINAL
            enabled = false
            val refs = textureHandles.values.toList()
            for ((_, image) in images) {
                if (image.textureId != 0) {
                    pendingDeletes.add(image.textureId)
                    image.textureId = 0
                }
            }
            images.clear()
            textureHandles.clear()
            pendingLoads.clear()
            if (!hadGlResources) {
                pendingDeletes.clear()
            }
            // A zero output size makes recalculateCoords return early from here on.
            outputWidth = 0
            outputHeight = 0
            // Leases are queued on releaseQueue rather than released here.
            releaseQueue.enqueueAll(refs)
            queuedLeases = refs.size
        }
        upsertThrottles.clear()
        loadThrottles.clear()
        KLog.i("OverlayImageProcessor", "release finalBitmapCount=$queuedLeases")
    }

}
