/*
 * Declares one operation that stops capture asynchronously and returns a future.
 */
package unnamed

import java.util.concurrent.CompletableFuture

interface CaptureController {
    fun stopCaptureAsync(): CompletableFuture<*>
}
