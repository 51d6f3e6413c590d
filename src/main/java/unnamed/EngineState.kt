/*
 * Snapshot of the effect engine's frame timing session: its sequence number, whether it still
 * runs, the face detection thread mode and how many samples each tracker holds.
 */
package unnamed

import tv.athena.live.videoeffect.api.FaceDetectionThreadMode

data class EngineState(
    val sequence: Long,
    val active: Boolean,
    val mode: FaceDetectionThreadMode,
    val primarySize: Int,
    val secondarySize: Int,
)
