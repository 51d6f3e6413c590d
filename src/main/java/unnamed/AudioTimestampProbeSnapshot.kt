/*
 * Immutable snapshot of one audio timestamp probe. It always holds the id, continuity state,
 * budget, observer status and packet counts. The native run, receiver boundary, encode timing,
 * PCM, publisher, association and clock-pairing sections are nullable. The PCM limits and encoding
 * are kept as plain values.
 */
package unnamed

data class AudioTimestampProbeSnapshot(
    val probeId: Long,
    val state: AudioTimestampContinuityState,
    val budget: AudioTimestampProbeBudget,
    val observer: AudioTimestampObserverStatus,
    val packets: AudioTimestampPacketStats,
    val nativeAudioRun: AudioTimestampRunStats?,
    val receiverBoundary: AudioTimestampBoundaryStats?,
    val nativeEncodeTiming: AudioTimestampNativeEncodeTimingSnapshot?,
    val pcm: AudioTimestampPcmStats?,
    val pcmPublisher: AudioTimestampPcmPublisherSnapshot?,
    val pcmAssociation: AudioTimestampPcmAssociationSnapshot?,
    val pcmFrameLimitPerBoundary: Int,
    val pcmByteLimitPerFrame: Int,
    val pcmEncoding: Int?,
    val pcmClockAndPairing: AudioTimestampPcmClockAndPairingSnapshot?,
)
