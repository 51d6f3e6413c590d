/*
 * The bitmaps handed to the texture pipeline (widget snapshots, overlay images, screen-record
 * backgrounds): one cache counts the leases and pins on each and recycles it once nothing holds it
 * any more. A recycled bitmap gets no new lease.
 */
package unnamed

import android.graphics.Bitmap
import com.yy.yycampro.home.impl.thunder.texture.processor.ResourceCache

internal object BitmapCacheHolder {
    val cache = ResourceCache<Bitmap>({ !it.isRecycled }, { it.recycle() })
    val textureCache get() = cache
}

/** The screen-record overlay controller takes its leases here. */
internal val BitmapLeaseProvider get() = BitmapCacheHolder.cache

/** The screen-record composer leases a bitmap of its own (pin) and pins a leased one while drawing (lookup). */
internal object BitmapPinner {
    fun pin(bitmap: Bitmap) = BitmapCacheHolder.cache.acquireLease(bitmap)
    fun lookup(bitmap: Bitmap) = BitmapCacheHolder.cache.acquirePin(bitmap)
}
