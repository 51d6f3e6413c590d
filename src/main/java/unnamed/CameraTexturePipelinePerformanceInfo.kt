/*
 * Holds one immutable snapshot of a camera texture pipeline's counters: whether stats are on,
 * whether it runs, input and output frame rates, input and output frame counts, and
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
    val inputRate: FrameRateSample = FrameRateSample(),
    val inputFrameCount: Long = 0L,
    val outputRate: FrameRateSample = FrameRateSample(),
    val outputFrameCount: Long = 0L,
    val stageTimings: Map<String, CameraStageTimingStats> = emptyMap()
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
                && inputRate == other.inputRate
                && inputFrameCount == other.inputFrameCount
                && outputRate == other.outputRate
                && outputFrameCount == other.outputFrameCount
                && stageTimings == other.stageTimings
    }

    override fun hashCode(): Int {
        var result = enabled.hashCode()
        result = 31 * result + running.hashCode()
        result = 31 * result + inputRate.hashCode()
        result = 31 * result + inputFrameCount.hashCode()
        result = 31 * result + outputRate.hashCode()
        // coalescedInputFrameCount 与 exactYuvPendingCount 恒为 0
        result = 31 * result + 0L.hashCode()
        result = 31 * result + 0L.hashCode()
        result = 31 * result + outputFrameCount.hashCode()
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
                "inputRate=$inputRate, " +
                "inputFrameCount=$inputFrameCount, outputRate=$outputRate, " +
                "coalescedInputFrameCount=0, " +
                "exactYuvPendingCount=0, " +
                "outputFrameCount=$outputFrameCount, " +
                "stageTimings=$stageTimings)"
    }
}
