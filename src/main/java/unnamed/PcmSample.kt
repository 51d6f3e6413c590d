/*
 * One audio publish call made for a sampled packet: which publisher it went to, the payload's size
 * and serial, when the call was made and returned, what it returned (captureDelta) or the
 * exception class it threw (payloadStatus). The last three stay null until the call ends.
 */
package unnamed

data class PcmSample(
    val publisher: AudioPublishIdentity,
    val payloadSize: Int,
    val payloadSerial: Int,
    val submitTime: Long,
    val returnTime: Long?,
    val captureDelta: Int?,
    val payloadStatus: String?,
)
