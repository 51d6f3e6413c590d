/*
 * Snapshot of the effect engine's frame timing session: its sequence number, whether it still
 * runs, the face detection thread mode, how many samples each tracker holds and, when taken, the
 * timing of the detection (processImage2) and render (renderFrame2) trackers.
 */
package unnamed

import tv.athena.live.videoeffect.api.FaceDetectionThreadMode

data class EngineState(
    val sequence: Long,
    val active: Boolean,
    val mode: FaceDetectionThreadMode,
    val primarySize: Int,
    val secondarySize: Int,
    val detectTiming: FrameTracker.Timing? = null,
    val renderTiming: FrameTracker.Timing? = null,
) {
    /** The engine context generation: the session sequence, which every restart increases. */
    val contextGeneration: Long get() = sequence
}
