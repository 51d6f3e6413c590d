/*
 * Declares a single call that starts an asynchronous request.
 */
package unnamed

import java.util.concurrent.CompletableFuture

interface AsyncRequester {
    fun requestAsync(processor: CameraFrameProcessor): CompletableFuture<*>
}
