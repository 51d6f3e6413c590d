/*
 * Process-wide USB camera state: which source holds each device name (cache, guarded by this
 * object), and the one device opener all USB sources share (instance, handed out by getInstance
 * and counted in SurfaceRenderer.refCount).
 */
package unnamed

import android.content.Context
import com.yy.yycampro.video.source.usb.UsbVideoSource

internal object SdkHolder {
    val cache = HashMap<String, UsbVideoSource>()

    @Volatile var instance: SurfaceRenderer? = null

    /** Counts one more user of the shared opener, creating it on first use. */
    fun getInstance(context: Context): SurfaceRenderer = synchronized(SurfaceRenderer.lock) {
        val shared = SurfaceRenderer.sharedHolder ?: (instance ?: SurfaceRenderer(context.applicationContext).also { instance = it }).also {
            SurfaceRenderer.sharedHolder = it
            SurfaceRenderer.wasFirstCreated = true
        }
        SurfaceRenderer.refCount++
        shared
    }
}
