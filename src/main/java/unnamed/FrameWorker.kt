package unnamed

import java.util.concurrent.CompletableFuture

/** A single worker thread frame jobs are posted to; stop ends it once the queued jobs ran. */
interface FrameWorker {
    fun post(block: () -> Unit): Boolean

    fun stop(): CompletableFuture<Unit>
}
