/*
 * Keeps the image overlays drawn into screen recordings and turns their bitmaps into GL textures.
 * Callers on any thread add, update, remove or clear overlays under one lock; each bitmap is
 * leased, queued in bitmapCache for upload, and its lease goes to releaseQueue when it is replaced
 * or removed. On the GL thread, prepareRenderer moves the lifecycle from UNINITIALIZED through
 * INITIALIZING to ACTIVE, deletes tracked texture ids, uploads queued bitmaps and releases drained
 * leases. releaseGlResources drops back to UNINITIALIZED and queues live bitmaps again so a later
 * prepareRenderer uploads them, while release moves to TERMINAL for good.
 */
package com.yy.yycampro.home.impl.thunder.texture.screenrecord.composite

import android.graphics.Bitmap
import android.graphics.RectF
import com.yy.yycampro.home.impl.thunder.texture.api.CanvasSize
import com.yy.yycampro.home.impl.thunder.texture.processor.AtomicReleaseQueue
import com.yy.yycampro.home.impl.thunder.texture.processor.OverlayImageRenderer
import com.yy.yycampro.home.impl.thunder.texture.processor.ResourceCache
import com.yy.yycampro.home.impl.thunder.texture.processor.SequencedCache
import com.yy.yycampro.home.impl.thunder.texture.processor.TextureIdQueue
import com.yy.yycampro.home.impl.thunder.texture.processor.TextureGeometry
import tv.athena.klog.api.KLog
import unnamed.BitmapLeaseProvider
import unnamed.GlTextureHelper
import unnamed.LogFormatter
import unnamed.LogUtil
import unnamed.ImageOverlayHost
import unnamed.ImageInfo
import unnamed.TextureActionDispatcher

class ScreenRecordOverlayImageController : ImageOverlayHost {

    /**
     * Guards overlays, textures, lifecycle and canvas size; GL calls and uploads always run
     * outside it, and the state is checked again before their results are stored.
     */
    val lock = Any()
    /**
     * Keyed by overlay id; an update changes the stored object in place instead of replacing it.
     */
    private val overlays = mutableMapOf<String, ImageInfo>()
    /**
     * One bitmap lease per overlay; a replaced or removed lease is handed to releaseQueue rather
     * than released here.
     */
    private val textures = mutableMapOf<String, ResourceCache.Lease<Bitmap>>()

    // Texture ids waiting to be deleted on the GL thread.
    private val textureCache = TextureIdQueue<Int>()

    // Bitmaps waiting to be uploaded as textures, keyed by overlay id.
    private val bitmapCache = SequencedCache<Bitmap>()
    /**
     * Leases whose release is deferred; prepareRenderer drains and releases them once the renderer
     * is active, and release hands the final set to terminate.
     */
    private val releaseQueue = AtomicReleaseQueue<ResourceCache.Lease<Bitmap>> { it.release() }
    /**
     * Read and written only under lock; only release sets TERMINAL, and no code here leaves it.
     */
    private var lifecycle = GlLifecycle.UNINITIALIZED

    /**
     * Set once by release; after that upsertOverlay ignores every call.
     */
    @Volatile
    private var released = false
    /** Cleared while rendering is paused; drawing runs until then, as on the camera path. */
    @Volatile
    private var visible = true
    /** Cleared by the composer while privacy mode hides every overlay from the recording. */
    @Volatile
    private var overlayEnabled = true
    /**
     * Portrait size until bindCanvasSize is called.
     */
    var canvasWidth = CanvasSize.PORTRAIT.width
    var canvasHeight = CanvasSize.PORTRAIT.height

    private enum class GlLifecycle {
        UNINITIALIZED,
        INITIALIZING,
        ACTIVE,
        TERMINAL
    }

    private val renderer = OverlayImageRenderer()

    /**
     * Recomputes every overlay's texture coordinates under the same lock, so a size change can't
     * interleave with a concurrent upsert.
     */
    fun bindCanvasSize(width: Int, height: Int) {
        synchronized(lock) {
            canvasWidth = width
            canvasHeight = height
            updateLayouts()
        }
        LogFormatter.logPair(width, height, "bindCanvasSize: ", "x", "ScreenRecordOverlayCtrl")
    }

    /**
     * A new id stores a copy of info, so later changes to the caller's object don't reach it; an
     * existing id keeps its stored object and only takes the bitmap and layout fields. If a new
     * bitmap can't be leased, nothing changes and nothing is logged.
     */
    override fun upsertImage(info: ImageInfo) {
        var isAdd = false
        synchronized(lock) {
            if (released) return
            val currentInfo = overlays[info.id]
            if (currentInfo == null) {
                // With no current entry the texture id is always 0 here; loadOverlayTextures
                // assigns the real id after upload.
                val newInfo = copyWithRevision(info, currentInfo?.textureId ?: 0)
                val bitmap = newInfo.bitmap
                val oldLease = bitmap?.let { BitmapLeaseProvider.acquireLease(it) }
                if (bitmap != null && oldLease == null) {
                    return
                }
                if (oldLease != null) {
                    textures[info.id] = oldLease
                }
                if (bitmap != null) {
                    bitmapCache.put(info.id, bitmap)
                }
                overlays[info.id] = newInfo
                isAdd = true
            } else {
                // Compared by identity, so a different Bitmap object with equal pixels still
                // counts as a change.
                val bitmapChanged = currentInfo.bitmap !== info.bitmap
                val newBitmap = info.bitmap
                if (bitmapChanged) {
                    val newLease = newBitmap?.let { BitmapLeaseProvider.acquireLease(it) }
                    if (newBitmap != null && newLease == null) {
                        return
                    }
                    // A null new bitmap removes the old lease and tracks the old texture id for
                    // deletion; otherwise put returns the lease it replaced and the old texture id
                    // stays on the entry until the new upload is published.
                    val oldLease = if (newLease == null) textures.remove(info.id) else textures.put(info.id, newLease)
                    if (newBitmap == null && currentInfo.textureId != 0) {
                        textureCache.add(currentInfo.textureId)
                        currentInfo.textureId = 0
                    }
                    currentInfo.bitmap = info.bitmap
                    info.bitmap?.let { bitmapCache.put(info.id, it) }
                    oldLease?.let(releaseQueue::enqueue)
                }
                copyOverlayState(currentInfo, info)
            }
        }
        KLog.i("ScreenRecordOverlayCtrl", "${if (isAdd) "addOverlay" else "updateOverlay"} id=${info.id} rect=${info.screenRect}")
    }

    /**
     * Drops the pending upload under bitmapCache's own lock, defers the lease release and tracks
     * the texture id so the next prepareRenderer deletes it on the GL thread.
     */
    override fun removeImage(id: String) {
        synchronized(lock) {
            val info = overlays.remove(id) ?: return
            synchronized(bitmapCache.lock) { bitmapCache.entries.remove(id) }
            textures.remove(id)?.let(releaseQueue::enqueue)
            if (info.textureId != 0) textureCache.add(info.textureId)
        }
        KLog.i("ScreenRecordOverlayCtrl", "removeOverlay id=$id")
    }

    override fun clearAllImages() {
        synchronized(lock) {
            // Copied before textures is cleared so the leases can still be enqueued afterwards.
            val textureLeases = textures.values.toList()
            overlays.values.forEach {
                if (it.textureId != 0) textureCache.add(it.textureId)
            }
            overlays.clear()
            textures.clear()
            bitmapCache.clear()
            textureLeases.forEach(releaseQueue::enqueue)
        }
    }

    override fun detachAllImages() {
        val count: Int
        synchronized(lock) {
            count = overlays.size
            val textureLeases = textures.values.toList()
            overlays.values.forEach {
                if (it.textureId != 0) textureCache.add(it.textureId)
            }
            overlays.clear()
            textures.clear()
            bitmapCache.clear()
            textureLeases.forEach(releaseQueue::enqueue)
            // Unlike clearAll, this also clears releaseQueue after the leases are enqueued, and
            // the dropped overlay count is logged.
            releaseQueue.flushPending()
        }
        LogUtil.logCount(count, "detachAllImages count=", "ScreenRecordOverlayCtrl")
    }

    override fun setRenderingPaused(paused: Boolean) {
        this.visible = !paused
    }

    fun setOverlayEnabled(enabled: Boolean) {
        overlayEnabled = enabled
    }

    /**
     * Draws the overlays whose ids are not in [excludedIds], lowest zOrder first, into the bound
     * framebuffer. Nothing is drawn while paused, switched off or before the renderer is active.
     * GL thread only.
     */
    fun drawOverlays(excludedIds: Set<String>, width: Int, height: Int) {
        val images = drawableImages()?.filter { it.id !in excludedIds } ?: return
        renderer.drawImages(images.sortedBy { it.zOrder }, width, height, null)
    }

    /** Draws the one overlay [id]; false when it is missing, hidden or has no texture yet. */
    fun drawOverlay(id: String, width: Int, height: Int): Boolean {
        val image = drawableImages()?.firstOrNull { it.id == id } ?: return false
        if (!image.visible || image.textureId == 0) return false
        renderer.drawImages(listOf(image), width, height, null)
        return true
    }

    fun isRendererActive(): Boolean = synchronized(lock) { lifecycle == GlLifecycle.ACTIVE }

    /** Copies taken under the lock, so drawing outside it sees stable values; null when off. */
    private fun drawableImages(): List<ImageInfo>? = synchronized(lock) {
        if (!visible || !overlayEnabled || lifecycle != GlLifecycle.ACTIVE) null
        else overlays.values.map { it.copy() }
    }

    /**
     * Brings the GL renderer up if needed and, when [canLoadTextures] is set, uploads pending bitmaps.
     * Returns true only when the renderer is active and textures were loaded.
     */
    fun prepareRenderer(canLoadTextures: Boolean): Boolean {
        var shouldInitialize = false
        // Only the caller that moves UNINITIALIZED to INITIALIZING runs init, so two calls can't
        // both initialise the renderer.
        val snapshot = synchronized(lock) {
            when {
                lifecycle == GlLifecycle.UNINITIALIZED && canLoadTextures -> {
                    shouldInitialize = true
                    lifecycle = GlLifecycle.INITIALIZING
                }

                // Without permission to load textures, an uninitialised renderer stays down and
                // deferred lease releases are cleared.
                lifecycle == GlLifecycle.UNINITIALIZED -> releaseQueue.flushPending()
            }
            lifecycle
        }
        // After release, a call frees any textures and renderer state still live, then always
        // returns false.
        if (snapshot == GlLifecycle.TERMINAL) {
            if (renderer.isReady()) releaseTextures()
            if (renderer.isReady()) renderer.release()
            synchronized(lock) { releaseQueue.flushPending() }
            return false
        }
        if (!shouldInitialize && snapshot == GlLifecycle.UNINITIALIZED) return false
        // Another call is mid-init, so this one does nothing.
        if (!shouldInitialize && snapshot == GlLifecycle.INITIALIZING) return false
        if (shouldInitialize) {
            try {
                // Runs outside the lock; the lifecycle is checked again afterwards because release
                // may run meanwhile.
                renderer.init()
            } catch (e: Exception) {
                runCatching { renderer.release() }
                synchronized(lock) {
                    // Going back to UNINITIALIZED lets a later call retry, unless release has
                    // already set TERMINAL.
                    if (lifecycle == GlLifecycle.INITIALIZING) lifecycle = GlLifecycle.UNINITIALIZED
                    releaseQueue.flushPending()
                }
                KLog.e("ScreenRecordOverlayCtrl", "prepareRenderer init failed", e)
                return false
            }
            val activated = synchronized(lock) {
                // Activation fails if release ran during init or the release queue is busy; the
                // fresh renderer is then released and false returned.
                if (lifecycle == GlLifecycle.INITIALIZING && !released && releaseQueue.isOpen()) {
                    lifecycle = GlLifecycle.ACTIVE
                    // Queue every live bitmap for upload on the fresh GL context.
                    overlays.values.forEach { info ->
                        val bitmap = info.bitmap ?: return@forEach
                        if (!bitmap.isRecycled) {
                            bitmapCache.put(info.id, bitmap)
                        }
                    }
                    true
                } else {
                    false
                }
            }
            if (!activated) {
                renderer.release()
                return false
            }
        } else {
            val active = synchronized(lock) {
                lifecycle == GlLifecycle.ACTIVE && !released && releaseQueue.isOpen()
            }
            if (!active) return false
        }
        // Checked again since release may set TERMINAL after activation; for example, activated is
        // true, another thread then calls release, and control falls through to freeing textures
        // and the renderer.
        val active = synchronized(lock) { lifecycle == GlLifecycle.ACTIVE }
        if (active) {
            // Tracked ids are deleted before new uploads, so replaced textures are freed first.
            releaseTextures()
            if (canLoadTextures) loadOverlayTextures()
            // Drains under the queue's own lock but releases the leases outside it.
            synchronized(releaseQueue.lock) { releaseQueue.drainAll() }.also { releaseQueue.releaseAll(it) }
            // True only when uploads were attempted on an active renderer.
            return canLoadTextures
        }
        if (renderer.isReady()) {
            releaseTextures()
            renderer.release()
        }
        return false
    }

    private fun releaseTextures() {
        textureCache.drain().forEach(GlTextureHelper::deleteTexture)
    }

    /**
     * Each queued bitmap is matched under lock against its overlay's current bitmap and pinned,
     * then uploaded outside the lock.
     */
    private fun loadOverlayTextures() {
        bitmapCache.drain().forEach { (overlayId, snapshot) ->
            val bitmap = snapshot.value
            val (oldTextureId, pin) = synchronized(lock) {
                val info = overlays[overlayId] ?: return@forEach
                // Skips overlays that were removed, now hold a different bitmap, or whose bitmap
                // was recycled after queueing.
                if (lifecycle != GlLifecycle.ACTIVE || info.bitmap !== bitmap || bitmap.isRecycled) return@forEach
                val acquiredPin = BitmapLeaseProvider.acquirePin(bitmap) ?: return@forEach
                val oldId = info.textureId
                oldId to acquiredPin
            }
            try {
                val textureId = GlTextureHelper.loadTexture(bitmap)
                if (textureId != 0) {
                    // Publish the texture only if the overlay still shows the same bitmap.
                    val published = synchronized(lock) {
                        val info = overlays[overlayId]
                        if (lifecycle != GlLifecycle.ACTIVE || info == null || info.bitmap !== bitmap) false else {
                            info.textureId = textureId
                            true
                        }
                    }
                    // If the overlay changed during upload, the new texture is tracked for
                    // deletion; otherwise the replaced id is, e.g. old id 5 and new id 9 leaves 9
                    // on the overlay and tracks 5.
                    if (!published) {
                        textureCache.add(textureId)
                    } else if (oldTextureId != 0 && oldTextureId != textureId) {
                        textureCache.add(oldTextureId)
                    }
                }
            } catch (e: Exception) {
                KLog.e("ScreenRecordOverlayCtrl", "loadOverlayTexture failed id=$overlayId revision=${snapshot.revision}", e)
                // The bitmap is queued again only if it still belongs to the overlay and isn't
                // recycled, so the next prepareRenderer retries it.
                synchronized(lock) {
                    if (lifecycle == GlLifecycle.ACTIVE && overlays[overlayId]?.bitmap === bitmap && !bitmap.isRecycled) {
                        bitmapCache.put(overlayId, bitmap)
                    }
                }
            } finally {
                // Unpinned on every path, including skipped publication and failed uploads.
                pin.unpin()
            }
        }
    }

    /**
     * A null rect counts as an empty rect at the origin; width and height are read together so
     * both come from the same bindCanvasSize call.
     */
    override fun computeImageRect(info: ImageInfo): TextureGeometry.TextureCoords {
        val rect = info.screenRect ?: RectF()
        val (canvasWidth, canvasHeight) = synchronized(lock) { this.canvasWidth to this.canvasHeight }
        return TextureGeometry.CropHelper.cropCoords(
            rect.left, rect.top, rect.width(), rect.height(),
            info.viewWidth, info.viewHeight, canvasWidth, canvasHeight
        )
    }

    // Caller must hold [lock].
    private fun updateLayouts() {
        // Overlays without a rect or with a non-positive source size keep their previous
        // coordinates.
        for (info in overlays.values) {
            val rect = info.screenRect ?: continue
            if (info.viewWidth <= 0 || info.viewHeight <= 0) continue
            val coords = TextureGeometry.CropHelper.cropCoords(
                rect.left, rect.top, rect.width(), rect.height(),
                info.viewWidth, info.viewHeight, canvasWidth, canvasHeight
            )
            info.textureX = coords.x
            info.textureY = coords.y
            info.textureWidth = coords.width
            info.textureHeight = coords.height
        }
    }

    /**
     * A second call returns at once. Texture ids are tracked and zeroed so a GL-thread
     * prepareRenderer can delete them while the renderer is ready.
     */
    fun release() {
        var retainedCount: Int
        synchronized(lock) {
            if (released) return
            val activeGl = lifecycle == GlLifecycle.ACTIVE
            released = true
            lifecycle = GlLifecycle.TERMINAL
            val textureLeases = textures.values.toList()
            overlays.values.forEach { info ->
                if (info.textureId != 0) {
                    textureCache.add(info.textureId)
                    info.textureId = 0
                }
            }
            overlays.clear()
            textures.clear()
            bitmapCache.clear()
            // Without a live GL context the tracked ids can't be deleted anymore.
            if (!activeGl) textureCache.clear()
            retainedCount = textureLeases.size
            // The remaining leases go to terminate instead of being enqueued one by one.
            releaseQueue.terminate(textureLeases)
        }
        LogUtil.logCount(retainedCount, "release finalBitmapCount=", "ScreenRecordOverlayCtrl")
    }

    /**
     * Keeps every overlay but clears its texture id, since the ids belong to the renderer being
     * released, and queues live bitmaps again unless the controller is TERMINAL.
     */
    fun releaseGlResources() {
        val oldTextureIds = mutableListOf<Int>()
        val snapshotImages = mutableListOf<Pair<String, Bitmap>>()
        synchronized(lock) {
            if (lifecycle != GlLifecycle.TERMINAL) lifecycle = GlLifecycle.UNINITIALIZED
            releaseQueue.flushPending()
            overlays.values.forEach { info ->
                if (info.textureId != 0) {
                    oldTextureIds += info.textureId
                    info.textureId = 0
                }
                val bitmap = info.bitmap ?: return@forEach
                if (!bitmap.isRecycled) {
                    snapshotImages += info.id to bitmap
                }
            }
            bitmapCache.clear()
            // Re-queue the kept bitmaps so they are uploaded again on the next GL context.
            if (lifecycle != GlLifecycle.TERMINAL) {
                snapshotImages.forEach { (id, bitmap) ->
                    bitmapCache.put(id, bitmap)
                }
            }
        }
        // Ids are deleted only while the renderer is ready; otherwise the tracked ids are
        // forgotten and the cleared overlay ids are simply dropped.
        if (renderer.isReady()) {
            oldTextureIds.forEach(GlTextureHelper::deleteTexture)
            textureCache.drain().forEach(GlTextureHelper::deleteTexture)
        } else {
            textureCache.clear()
        }
        renderer.release()
        LogFormatter.logPair(
            snapshotImages.size,
            synchronized(bitmapCache.lock) { bitmapCache.entries.size },
            "releaseGlResources keepImages=",
            " pendingReload=",
            "ScreenRecordOverlayCtrl"
        )
    }

    /**
     * Leaves the target's id, bitmap and textureId untouched; the caller handles the bitmap, and
     * the rect is cloned rather than shared.
     */
    private fun copyOverlayState(target: ImageInfo, source: ImageInfo) {
        target.textureX = source.textureX
        target.textureY = source.textureY
        target.textureWidth = source.textureWidth
        target.textureHeight = source.textureHeight
        target.alpha = source.alpha
        target.rotation = source.rotation
        target.zOrder = source.zOrder
        target.visible = source.visible
        target.screenRect = source.screenRect?.let(::RectF)
        target.viewWidth = source.viewWidth
        target.viewHeight = source.viewHeight
    }

    /**
     * A data-class copy is shallow, so the RectF is cloned to keep the caller's rect from being
     * shared with the stored overlay.
     */
    private fun copyWithRevision(
        info: ImageInfo,
        textureId: Int
    ): ImageInfo {
        return info.copy(
            textureId = textureId,
            screenRect = info.screenRect?.let(::RectF)
        )
    }
}
