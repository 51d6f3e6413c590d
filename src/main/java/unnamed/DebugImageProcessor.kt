/*
 * An image source the overlay-control debug panel can bind to: besides the image list it takes the
 * one listener that receives its image events, and it accepts images added from the panel's side
 * (for example the WebView layer, which has no bitmap of its own).
 */
package unnamed

import android.graphics.Bitmap

interface DebugImageProcessor : DebugImageEvents {
    fun setListener(listener: DebugImageEvents.Listener?)

    /**
     * Adds (or replaces) the image [id] placed at [x], [y] with the given pixel size inside a
     * container of [containerWidth] x [containerHeight]; [bitmap] may be null for a layer whose
     * content is drawn elsewhere.
     */
    fun addImage(
        id: String,
        bitmap: Bitmap?,
        x: Float,
        y: Float,
        widthPx: Int,
        heightPx: Int,
        containerWidth: Int,
        containerHeight: Int,
    )
}
