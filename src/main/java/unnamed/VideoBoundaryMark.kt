/*
 * Records one observed video boundary. frameId defaults to sourceIdentity's frameId, so it is null
 * when no identity is given.
 */
package unnamed

data class VideoBoundaryMark(
    val observedAtNs: Long,
    val sourceIdentity: FrameIdentity? = null,
    val frameId: Long? = sourceIdentity?.frameId,
    val outputSequence: Long? = null,
    val revision: Long? = null,
    val errorCode: String? = null,
)
