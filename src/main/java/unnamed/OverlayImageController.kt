/*
 * Publishes widget bitmaps as overlay images on both image sides: the camera path's
 * OverlayImageProcessor and the screen-record overlay controller, which each receive their own
 * copy of every ImageInfo. An image is keyed by the widget id and belongs to the OwnerToken that
 * first put it up; updates or removals from another owner are refused. Rects arrive in the
 * widget's parent coordinates and are stored as the image's screen rect inside a view of the
 * parent's size. Paused (QR scan) and hidden (set by the live screen) both stop drawing on the two
 * sides. A start-live type change re-pushes every image so both sides lay them out again. After
 * stop nothing new is accepted and the hosts' GL textures are detached; release drops everything.
 * All state is guarded by lock; host calls are made outside it. It is also the overlay-control
 * debug panel's DebugImageProcessor: the panel lists the images, can remove any of them or add its
 * own (the WebView layer), and its listener hears every image added or removed here.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.RectF

class OverlayImageController(
    private val cameraHost: ImageOverlayHost,
    private val screenRecordHost: ImageOverlayHost,
) : DebugImageProcessor {
    val lock = Any()
    private val images = LinkedHashMap<String, ImageInfo>()
    private val owners = HashMap<String, OwnerToken>()

    /** Read under lock by the workspace before it toggles the QR-scan pause. */
    var paused = false
        private set
    var hidden = false
        private set

    @Volatile
    var startLiveType = 0
        private set
    private var stopped = false
    private var debugListener: DebugImageEvents.Listener? = null

    /** Puts the bitmap up as the image [id], or replaces its bitmap; false if another owner holds it. */
    fun upsertOverlay(id: String, bitmap: Bitmap, owner: OwnerToken): Boolean {
        var added = false
        val info = synchronized(lock) {
            if (stopped || !ownedBy(id, owner)) return false
            owners[id] = owner
            val current = images[id]
            added = current == null
            (current?.copy(bitmap = bitmap) ?: ImageInfo(id, bitmap = bitmap)).also { images[id] = it }
        }
        push(info)
        if (added) notifyAdded(info)
        return true
    }

    fun updateOverlayRect(id: String, x: Int, y: Int, w: Int, h: Int, parentW: Int, parentH: Int, owner: OwnerToken): Boolean {
        val info = synchronized(lock) {
            if (stopped || !ownedBy(id, owner)) return false
            val current = images[id] ?: return false
            current.copy(
                screenRect = RectF(x.toFloat(), y.toFloat(), (x + w).toFloat(), (y + h).toFloat()),
                viewWidth = parentW,
                viewHeight = parentH,
            ).also { images[id] = it }
        }
        push(info)
        return true
    }

    fun updateOverlayRotation(id: String, r: Int, owner: OwnerToken): Boolean {
        val info = synchronized(lock) {
            if (stopped || !ownedBy(id, owner)) return false
            val current = images[id] ?: return false
            current.copy(rotation = r.toFloat()).also { images[id] = it }
        }
        push(info)
        return true
    }

    /** Removes the image [id] if [owner] holds it; returns whether anything was removed. */
    fun removeOverlay(id: String, owner: OwnerToken): Boolean {
        synchronized(lock) {
            if (owners[id] != owner) return false
            owners.remove(id)
            images.remove(id) ?: return false
        }
        cameraHost.removeImage(id)
        screenRecordHost.removeImage(id)
        notifyRemoved(id)
        return true
    }

    override fun setListener(listener: DebugImageEvents.Listener?) {
        synchronized(lock) { debugListener = listener }
    }

    /** A copy of every image, in the order they were first put up. */
    override fun getImages(): List<ImageInfo> = synchronized(lock) { images.values.map { it.copy() } }

    /** Removes the image [id] whatever its owner (the debug panel acts for every owner). */
    override fun removeImage(id: String) {
        synchronized(lock) {
            owners.remove(id)
            images.remove(id) ?: return
        }
        cameraHost.removeImage(id)
        screenRecordHost.removeImage(id)
        notifyRemoved(id)
    }

    /**
     * Puts up an image from the debug panel with no owner, so any owner may later update it. Its
     * texture coordinates are the pixel rect divided by the container size (an empty container
     * counts as 1 px), and its screen rect is the pixel rect itself.
     */
    override fun addImage(
        id: String,
        bitmap: Bitmap?,
        x: Float,
        y: Float,
        widthPx: Int,
        heightPx: Int,
        containerWidth: Int,
        containerHeight: Int,
    ) {
        val cw = containerWidth.coerceAtLeast(1).toFloat()
        val ch = containerHeight.coerceAtLeast(1).toFloat()
        val info = synchronized(lock) {
            if (stopped) return
            owners.remove(id)
            ImageInfo(
                id,
                bitmap = bitmap,
                textureX = x / cw,
                textureY = y / ch,
                textureWidth = widthPx / cw,
                textureHeight = heightPx / ch,
                screenRect = RectF(x, y, x + widthPx, y + heightPx),
                viewWidth = containerWidth,
                viewHeight = containerHeight,
            ).also { images[id] = it }
        }
        push(info)
        notifyAdded(info)
    }

    fun setPaused(paused: Boolean) {
        synchronized(lock) { this.paused = paused }
        applyRenderingPaused()
    }

    fun setHidden(hidden: Boolean) {
        synchronized(lock) { this.hidden = hidden }
        applyRenderingPaused()
    }

    fun setStartLiveType(type: Int) {
        synchronized(lock) {
            startLiveType = type
            applyStartLiveTypeLocked()
        }
    }

    /** Re-pushes every image for the current start-live type; the caller holds lock. */
    fun applyStartLiveTypeLocked() {
        if (stopped) return
        images.values.forEach { push(it) }
    }

    /** Gives each image listed in [layerIndexes] its index as z-order and re-pushes those. */
    fun applyLayerOrder(layerIndexes: Map<String, Int>) {
        val changed = synchronized(lock) {
            if (stopped) return
            layerIndexes.mapNotNull { (id, index) ->
                images[id]?.copy(zOrder = index)?.also { images[id] = it }
            }
        }
        changed.forEach { push(it) }
    }

    /** Refuses new work and detaches the hosts' textures; the images stay until release. */
    fun stop() {
        synchronized(lock) { stopped = true }
        cameraHost.detachAllImages()
        screenRecordHost.detachAllImages()
    }

    fun release() {
        synchronized(lock) {
            stopped = true
            images.clear()
            owners.clear()
        }
        cameraHost.clearAllImages()
        screenRecordHost.clearAllImages()
    }

    private fun ownedBy(id: String, owner: OwnerToken): Boolean = owners[id].let { it == null || it == owner }

    private fun applyRenderingPaused() {
        val stopDrawing = synchronized(lock) { paused || hidden }
        cameraHost.setRenderingPaused(stopDrawing)
        screenRecordHost.setRenderingPaused(stopDrawing)
    }

    private fun notifyAdded(info: ImageInfo) {
        synchronized(lock) { debugListener }?.onImageAdded(info.id, info.copy())
    }

    private fun notifyRemoved(id: String) {
        synchronized(lock) { debugListener }?.onImageRemoved(id)
    }

    private fun push(info: ImageInfo) {
        cameraHost.upsertImage(info.copy())
        screenRecordHost.upsertImage(info.copy())
    }
}
