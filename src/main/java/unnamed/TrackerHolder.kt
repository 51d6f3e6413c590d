/*
 * Holds one current face-tracking session with two frame trackers and replaces it with a fresh one
 * on every start. start and reset are synchronized and session is volatile, so other threads
 * read the latest session without locking. A thread still holding an older Session can check its
 * active flag, which start clears before the swap.
 */
package unnamed

import tv.athena.live.videoeffect.api.FaceDetectionThreadMode

class TrackerHolder {
    @Volatile
    var session: Session? = null

    @Synchronized
    fun start(mode: FaceDetectionThreadMode) {
        session?.active = false
        // The sequence counts restarts: the first gives 1 and the next 2, and reset never resets
        // it.
        session = Session(sequence = (session?.sequence ?: 0L) + 1L, mode = mode)
    }

    @Synchronized
    fun reset() {
        session?.active = false
    }

    fun getPrimaryTracker(): FrameTracker? = session?.primaryTracker

    fun getSecondaryTracker(): FrameTracker? = session?.secondaryTracker

    fun stateSnapshot(): EngineState? {
        // session is read once, so every field of the snapshot comes from the same session even if
        // restart runs at the same time.
        val current = session ?: return null
        return EngineState(
            sequence = current.sequence,
            active = current.active,
            mode = current.mode,
            primarySize = current.primaryTracker.size(),
            secondarySize = current.secondaryTracker.size(),
            detectTiming = current.primaryTracker.snapshot(),
            renderTiming = current.secondaryTracker.snapshot()
        )
    }

    class Session(
        val sequence: Long,
        val mode: FaceDetectionThreadMode
    ) {
        val primaryTracker: FrameTracker = FrameTracker()
        val secondaryTracker: FrameTracker = FrameTracker()

        @Volatile
        var active: Boolean = true
    }
}
