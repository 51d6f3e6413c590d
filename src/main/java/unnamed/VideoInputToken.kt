package unnamed

/** 视频输入令牌。 */
data class VideoInputToken(
    val sourceId: String,
    val sourceEpoch: Long,
    val endpointId: Long,
)
