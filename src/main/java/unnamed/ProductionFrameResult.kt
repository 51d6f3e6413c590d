/*
 * Result of a frame-production step, compared by value on its two flags. The companion supplies
 * shared instances for success, failure where continuing is safe, and failure where it is not. No
 * constant exists for success with an unsafe continuation.
 */
package unnamed

/**
 * 帧生产操作结果。
 *
 * @property succeeded 是否成功
 * @property continuationSafe continuation 是否安全
 */
class ProductionFrameResult internal constructor(val succeeded: Boolean, val continuationSafe: Boolean) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductionFrameResult) return false

        if (succeeded != other.succeeded) return false
        if (continuationSafe != other.continuationSafe) return false

        return true
    }

    /**
     * Combines the two flag hashes with the usual 31 multiplier, matching equals.
     */
    override fun hashCode(): Int {
        var result = succeeded.hashCode()
        result = 31 * result + continuationSafe.hashCode()
        return result
    }

    override fun toString(): String {
        return "ProductionFrameOperationResult(succeeded=$succeeded, continuationSafe=$continuationSafe)"
    }

    companion object {
        val successSafe = ProductionFrameResult(true, true)
        val failedSafe = ProductionFrameResult(false, true)
        val failedUnsafe = ProductionFrameResult(false, false)
    }
}
