/*
 * A running video input of the capability session (a USB, file or image source run): ready
 * completes with the camera's success names once the first frame proves the input works, and stop
 * ends the run, completing when the source has been released.
 */
package unnamed

import java.util.concurrent.CompletableFuture

interface InputHandle {
    val ready: CompletableFuture<CameraSuccessNames>

    fun stop(): CompletableFuture<Unit>
}
