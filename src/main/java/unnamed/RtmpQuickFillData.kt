package unnamed

/**
 * RTMP推流地址自动填充
 */
data class RtmpQuickFillData(
    val name: String,
    val url: String,
)
