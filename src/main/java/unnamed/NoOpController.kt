/*
 * Completes every controller step at once with an already-finished future, so callers chaining on
 * start, bind, seek or stop go on with no effect and no use of the given key, info, token or
 * positions.
 */
package unnamed

import java.util.concurrent.CompletableFuture

class NoOpController : EffectController {
    override fun start(): CompletableFuture<Unit> = CompletableFuture.completedFuture(Unit)

    override fun bindSession(key: CacheKey, info: VideoSourceInfo): CompletableFuture<Unit> =
        CompletableFuture.completedFuture(Unit)

    override fun seek(
        key: CacheKey,
        token: VideoInputToken?,
        positionMs: Long,
        durationMs: Long
    ): CompletableFuture<Unit> = CompletableFuture.completedFuture(Unit)

    override fun stop(): CompletableFuture<Unit> = CompletableFuture.completedFuture(Unit)
}
