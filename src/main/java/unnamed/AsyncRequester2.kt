/*
 * Contract for requesting USB video permission asynchronously, with a shared AsyncRequester
 * exposed as Defaults.
 */
package unnamed

import java.util.concurrent.CompletableFuture

interface AsyncRequester2 {

    fun request(request: VideoUsbPermissionRequest): CompletableFuture<Any>

    companion object {
        internal val Defaults = AsyncRequester(0);
    }
}
