/*
 * Runs a capture-format action one at a time under lock, while the object's own monitor guards the
 * request state. submit records the latest format as a new generation and tries to run it, and
 * invalidate queues the current format again. A run writes its outcome back only if no newer
 * generation started meanwhile, so a superseded result never overwrites a newer request.
 */
package unnamed

/** 串行执行格式重配，忙时只保留最后一次请求形成的新代次。 */
internal class CoalescingRunner(
    private val condition: () -> Boolean,
    private val action: (CameraCaptureFormat) -> Int,
) {
    private val lock = Any()
    private var format: CameraCaptureFormat? = null
    var pending = false
    private var failed = false
    /**
     * Raised by every submit and invalidate, and compared with the generation a run started with.
     */
    private var generation = 0L
    private var inFlightGeneration: Long? = null

    val isIdle: Boolean
        @Synchronized get() = !pending && !failed && inFlightGeneration == null

    @Synchronized
    fun invalidate() {
        generation++
        pending = format != null
        failed = false
    }

    fun submit(format: CameraCaptureFormat, skipFailedAttempt: Boolean): Int {
        val submittedGeneration: Long
        val previous = synchronized(this) {
            val snapshot = Previous(this.format, pending, failed)
            this.format = format
            pending = true
            failed = false
            generation++
            submittedGeneration = generation
            snapshot
        }
        if (skipFailedAttempt) return 0
        val conditionSnapshot = condition.invoke()
        // If the condition does not hold, the run is forced. A failed forced run leaves the
        // request pending, clears failed and reports 0.
        val result = runPending(force = !conditionSnapshot)
        if (!conditionSnapshot && result != 0) {
            synchronized(this) {
                if (generation == submittedGeneration) failed = false
            }
            return 0
        }
        // A failure with the condition met restores the snapshot unless another submit came in.
        // For example, if format A was pending and B fails, A is pending again.
        if (result != 0) {
            synchronized(this) {
                if (generation == submittedGeneration) {
                    this.format = previous.format
                    pending = previous.pending
                    failed = previous.failed
                }
            }
            return result
        }
        return result
    }

    /**
     * Returns 0 when there is no format or nothing is pending, and otherwise the action's result.
     * The outer lock keeps actions from overlapping.
     */
    fun runPending(force: Boolean): Int {
        synchronized(lock) {
            val run = synchronized(this) {
                val target = format ?: return 0
                if (!pending) return 0
                // -2：条件未满足，请求保持待执行
                if (!force && !condition.invoke()) return -2
                pending = false
                inFlightGeneration = generation
                generation to target
            }
            val result = try {
                action(run.second)
            } catch (t: Throwable) {
                // A thrown action leaves its generation pending and failed, so isIdle stays false
                // until a retry or invalidate.
                synchronized(this) {
                    if (inFlightGeneration == run.first) inFlightGeneration = null
                    if (generation == run.first) {
                        pending = true
                        failed = true
                    }
                }
                throw t
            }
            synchronized(this) {
                if (inFlightGeneration == run.first) inFlightGeneration = null
                if (generation == run.first) {
                    pending = result != 0
                    failed = result != 0
                }
            }
            return result
        }
    }

    data class Previous(val format: CameraCaptureFormat?, val pending: Boolean, val failed: Boolean)
}
