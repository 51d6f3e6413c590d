package unnamed

/**
 * Snapshot of the GL video pipeline's counters and timings.
 */
data class VideoGlDiagnostics(
    val contextCreations: Long,
    val sourceFrames: Long,
    val outputFrames: Long,
    val repeatedFrames: Long,
    val heldFrames: Long,
    val droppedFrames: Long,
    val resourceGeneration: Long,
    val queueDepth: Int,
    val queueCapacity: Int,
    val processWallTime: VideoTimingSnapshot,
    val outputWallTime: VideoTimingSnapshot,
    val lastError: String?,
    val retainedRenderTargets: Int,
    val retainedRenderTargetBytes: Long,
    val previewFrames: Long,
    val statisticsId: Long?,
    val exactFrames: VideoExactFrameSnapshot?,
)
