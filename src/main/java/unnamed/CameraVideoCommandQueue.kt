/*
 * Runs camera video commands one at a time: each enqueued action starts only after the previous
 * one has settled, whether it succeeded or failed, through a chain of CompletableFutures kept in
 * tail. Each command records the epoch at enqueue time and an increasing ticket number, and both
 * are passed to CommandTask together with this queue. invalidate only bumps the epoch.
 */
package unnamed

import com.yy.yycampro.camera.log.CameraLog
import com.yy.yycampro.camera.log.CameraLog.Category
import tv.athena.klog.api.KLog
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicLong

class CameraVideoCommandQueue(private val owner: VideoCaptureRenderV2) {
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

    fun enqueue(name: String, action: CleanupAction): CompletableFuture<Unit> {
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
            .thenCompose(CommandTask(this, commandEpoch, action, commandTicket, name))
            .also { future ->
                future.whenComplete(CompletionLogger(commandTicket, name))
                // tail drops this command's result and any exception, so a failed command never
                // breaks the chain for later ones.
                tail = future.handle { _, _ -> Unit }
            }
        return future
    }
}
