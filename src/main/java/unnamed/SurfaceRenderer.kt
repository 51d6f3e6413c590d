/*
 * Opens USB devices for the UVC camera driver. One instance is shared by every USB source: SdkHolder
 * hands it out and counts its users under lock, and the last user's release closes what is still
 * open. Each opened device is a RenderSurface holding its connection until released.
 */
package unnamed

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager

class SurfaceRenderer(context: Context) {
    private val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

    /** Devices opened and not yet released. */
    val surfaces = mutableListOf<RenderSurface>()

    fun openDevice(device: UsbDevice): RenderSurface {
        val connection = usbManager.openDevice(device) ?: throw IllegalStateException("USB 设备打开失败")
        return RenderSurface(device, connection).also { synchronized(surfaces) { surfaces += it } }
    }

    /** Closes every device still open. */
    fun release() {
        synchronized(surfaces) { surfaces.toList() }.forEach { it.release() }
    }

    inner class RenderSurface(val device: UsbDevice, var connection: UsbDeviceConnection?) {
        /** Closes the connection once; later calls do nothing. */
        fun release() {
            val closing = synchronized(this) { connection.also { connection = null } } ?: return
            closing.close()
            synchronized(surfaces) { surfaces -= this }
        }
    }

    companion object {
        /** Guards refCount, wasFirstCreated and sharedHolder. */
        @JvmField val lock = Any()
        @JvmField var refCount = 0
        /** Whether the current sharing started with a fresh handout, so the last user releases it. */
        @JvmField var wasFirstCreated = false
        @JvmField var sharedHolder: SurfaceRenderer? = null
    }
}
