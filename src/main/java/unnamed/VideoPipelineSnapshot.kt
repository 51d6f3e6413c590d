/*
 * Immutable snapshot of video pipeline counters, timings, queue state and retained render target
 * usage. As a data class it gets value equality and copy.
 */
package unnamed

data class VideoPipelineSnapshot(
    val contextCreations: Long,
    val sourceFrames: Long,
    val outputFrames: Long,
    val heldFrames: Long,
    val droppedFrames: Long,
    val resourceGeneration: Long,
    val lastError: String?,
    val outputConfig: FrameSpec?,
    val repeatedFrames: Long,
    val queueDepth: Int,
    val queueCapacity: Int,
    val processWallTime: VideoTimingSnapshot,
    val outputWallTime: VideoTimingSnapshot,
    val retainedRenderTargets: Int,
    val retainedRenderTargetBytes: Long,
    val previewFrames: Long,
    val statisticsId: Long?,
    val exactFrames: VideoExactFrameSnapshot?,
)
