package unnamed

/** 一条音频包采样：回调与采集时间、格式参数、载荷摘要和提交记录。 */
data class AudioPacketSample(
    val sequence: Int,
    val callbackNs: Long,
    val captureTimestamp: Long,
    val captureDelta: Long?,
    val codec: Int,
    val channels: Int,
    val sampleRate: Int,
    val declaredBytes: Int,
    val availableBytes: Int,
    val publishersAtCallback: List<AudioPublishIdentity>,
    val digest: String?,
    val payloadStatus: String?,
    val submissions: List<PcmSample>
)
