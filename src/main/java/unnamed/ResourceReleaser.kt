/*
 * Runs one of three cleanups on close, chosen by kind, casting target and argument to the types
 * that kind needs. Kind 0 removes a Handler callback and 2 clears a matching owner. Any other
 * value removes a detach listener from the USB device registry.
 */
package unnamed

import android.os.Handler

import com.yy.yycampro.home.main.ui.bottom.MediaRecordRootOwner
import com.yy.yycampro.video.source.usb.UsbDeviceRegistry

class ResourceReleaser(
    val kind: Int,
    val target: Any,
    val argument: Any,
) : AutoCloseable {

    override fun close() {
        val kind = this.kind
        when (kind) {
            0 -> {
                (target as Handler).removeCallbacks(argument as Runnable)
            }

            2 -> {
                val owner = target as MediaRecordRootOwner<*>
                synchronized(owner.lock) {
                    // Identity check, so a newer owner set since this one is left alone.
                    if (owner.borrowToken === argument) {
                        owner.borrowToken = null
                    }
                }
            }

            else -> {
                val registry = target as UsbDeviceRegistry
                @Suppress("UNCHECKED_CAST")
                (registry.detachListeners as MutableCollection<Any>).remove(argument)
            }
        }
    }
}
