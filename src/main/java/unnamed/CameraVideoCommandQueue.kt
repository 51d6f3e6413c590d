/*
 * Runs camera video commands one at a time: each enqueued action starts only after the previous
 * one has settled, whether it succeeded or failed, through a chain of CompletableFutures kept in
 * tail. Each command records the epoch at enqueue time and an increasing ticket number; a command
 * whose epoch is no longer current when its turn comes is cancelled instead of run. invalidate only
 * bumps the epoch. onUnlocked is what the owner runs after leaving the queue's monitor.
 */
package unnamed

import com.yy.yycampro.camera.log.CameraLog
import com.yy.yycampro.camera.log.CameraLog.Category
import tv.athena.klog.api.KLog
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicLong

class CameraVideoCommandQueue(val onUnlocked: () -> Unit) {
    var epoch: Long = 0
    private val ticket = AtomicLong()
    private var tail: CompletableFuture<Unit> = CompletableFuture.completedFuture(Unit)

    @Synchronized
    fun invalidate() {
        epoch += 1
        KLog.i(
            Category.API.tag,
            CameraLog.d(
                "CameraVideoCommandQueue",
                "命令队列失效 epoch=$epoch tailDone=${tail.isDone}"
            )
        )
    }

    fun <T> enqueue(name: String, action: () -> CompletableFuture<T>): CompletableFuture<T> {
        val commandEpoch = epoch
        val commandTicket = ticket.incrementAndGet()
        KLog.i(
            Category.API.tag,
            CameraLog.d(
                "CameraVideoCommandQueue",
                "命令入队 ticket=$commandTicket name=$name tailDone=${tail.isDone}"
            )
        )
        // Chain after the previous command regardless of its outcome
        val future = tail
            .handle { _, _ -> Unit }
            .thenCompose {
                if (commandEpoch != epoch) {
                    CompletableFuture<T>().apply { completeExceptionally(CancellationException("命令已失效 name=$name")) }
                } else {
                    runCatching(action).getOrElse { CompletableFuture<T>().apply { completeExceptionally(it) } }
                }
            }
            .also { future ->
                future.whenComplete { _, error ->
                    KLog.i(Category.API.tag, CameraLog.d("CameraVideoCommandQueue", "命令完成 ticket=$commandTicket name=$name error=${error?.message}"))
                }
                // tail drops this command's result and any exception, so a failed command never
                // breaks the chain for later ones.
                tail = future.handle { _, _ -> Unit }
            }
        return future
    }
}
