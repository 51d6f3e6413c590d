/*
 * Holds one immutable snapshot of a camera texture pipeline's counters: whether stats are on,
 * whether it runs, input callback and output frame stats, latched and failed frame counts, and
 * per-stage timings keyed by name. equals and hashCode compare these seven values. hashCode and
 * toString also include two counts that are fixed at zero. Because those two are the same for
 * every instance, equal snapshots still always hash alike.
 */
package unnamed

/**
 * 管线性能快照
 *
 * @param enabled 是否启用管线性能统计
 */
class CameraTexturePipelinePerformanceInfo(
    val enabled: Boolean = false,
    val running: Boolean = false,
    val inputCallbacks: FrameStats = FrameStats(),
    val latchedFrameCount: Long = 0L,
    val outputFrames: FrameStats = FrameStats(),
    val failedFrameCount: Long = 0L,
    val stageTimings: Map<String, PipelineStageTimingStats> = emptyMap()
) {

    /**
     * Two snapshots are equal when all seven stored values match. stageTimings is compared as a
     * Map, so only its keys and values count, not their insertion order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraTexturePipelinePerformanceInfo) return false

        return enabled == other.enabled
                && running == other.running
                && inputCallbacks == other.inputCallbacks
                && latchedFrameCount == other.latchedFrameCount
                && outputFrames == other.outputFrames
                && failedFrameCount == other.failedFrameCount
                && stageTimings == other.stageTimings
    }

    override fun hashCode(): Int {
        var result = enabled.hashCode()
        result = 31 * result + running.hashCode()
        result = 31 * result + inputCallbacks.hashCode()
        result = 31 * result + latchedFrameCount.hashCode()
        result = 31 * result + outputFrames.hashCode()
        // coalescedInputFrameCount 与 exactYuvPendingCount 恒为 0
        result = 31 * result + 0L.hashCode()
        result = 31 * result + 0L.hashCode()
        result = 31 * result + failedFrameCount.hashCode()
        result = 31 * result + stageTimings.hashCode()
        return result
    }

    /**
     * The two counts are printed as fixed zeros so the text shows every field, even though none is
     * stored.
     */
    override fun toString(): String {
        return "CameraTexturePipelinePerformanceInfo(" +
                "enabled=$enabled, running=$running, " +
                "inputCallbacks=$inputCallbacks, " +
                "latchedFrameCount=$latchedFrameCount, outputFrames=$outputFrames, " +
                "coalescedInputFrameCount=0, " +
                "exactYuvPendingCount=0, " +
                "failedFrameCount=$failedFrameCount, " +
                "stageTimings=$stageTimings)"
    }
}
