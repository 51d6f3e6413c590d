/*
 * Contract for requesting USB video permission asynchronously, with a shared requester exposed as
 * Defaults.DEFAULT (InsetsApplier's requester role, which grants every request at once).
 */
package unnamed

import java.util.concurrent.CompletableFuture

interface UsbPermissionRequester {

    fun request(request: VideoUsbPermissionRequest): CompletableFuture<Any>

    object Defaults {
        @JvmField val DEFAULT: UsbPermissionRequester = InsetsApplier(0)
    }
}
