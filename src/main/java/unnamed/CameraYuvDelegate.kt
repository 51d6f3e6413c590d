/*
 * Tracks the preview state for listeners and forwards YUV output settings to the camera session.
 * Listeners are notified only on a real change, and one added while previewing is told at once.
 */
package unnamed

import com.yy.yycampro.camera.api.CameraYuvOutputMode
import java.util.concurrent.CopyOnWriteArrayList

internal class CameraYuvDelegate(private val cameraHolder: CameraSessionAdapter) :
    YuvOutputConfig {

    private val lock = Any()
    private val listeners = CopyOnWriteArrayList<PreviewListener>()
    private var previewing = false

    fun addPreviewListener(listener: BeautyPreviewListener) {
        // addIfAbsent makes a repeat registration a no-op, so no second start callback comes from
        // it.
        if (listeners.addIfAbsent(listener)) {
            val previewing = synchronized(lock) { this.previewing }
            if (previewing) {
                listener.onStartPreview()
            }
        }
    }

    fun setPreviewing(previewing: Boolean) {
        synchronized(lock) {
            // Returning on an unchanged state prevents duplicate start or stop callbacks. The
            // listeners are then notified outside the lock.
            if (this.previewing == previewing) {
                return
            }
            this.previewing = previewing
        }
        for (listener in listeners) {
            if (previewing) {
                listener.onStartPreview()
            } else {
                listener.onStopPreview()
            }
        }
    }

    override fun getYuvOutputMode(): CameraYuvOutputMode {
        return (cameraHolder.device as? YuvOutputModeHolder)?.yuvOutputMode
            ?: throw UnsupportedOperationException("相机服务不支持 YUV 输出布局查询")
    }

    override fun setYuvFrameObserver(observer: YuvFrameObserver?) {
        // The host's setter is preferred. The device is used when host is null or its call returns
        // null.
        val result = cameraHolder.host?.setYuvFrameObserver(observer)
            ?: cameraHolder.device.setYuvFrameObserver(observer)
        CameraSessionAdapter.logFailure(result, "setYuvFrameObserver")
    }

    override fun setYuvOutputMode(mode: CameraYuvOutputMode) {
        val holder = cameraHolder.device as? YuvOutputModeHolder
        if (holder != null) {
            holder.yuvOutputMode = mode
        } else {
            throw UnsupportedOperationException("相机服务不支持 YUV 输出布局配置")
        }
    }
}
