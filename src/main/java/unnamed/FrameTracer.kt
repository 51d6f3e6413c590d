/*
 * Per-frame stage timer of the texture bridge. While enabled, the bridge resets it at the start of
 * each frame, stages are timed between beginStage and endStage, and endFrame logs the stage times
 * and the whole frame time. Disabled, every call returns at once. Used from the GL thread only.
 */
package unnamed

import tv.athena.klog.api.KLog

object FrameTracer {
    @JvmField var enabled: Boolean = false
    @JvmField var startNs: Long = 0L
    /** Stage name to its duration in ns for the current frame. */
    @JvmField val samples = LinkedHashMap<String, Long>()
    private val stageStarts = HashMap<String, Long>()

    fun beginStage(name: String) {
        if (!enabled) return
        stageStarts[name] = System.nanoTime()
    }

    fun endStage(name: String) {
        if (!enabled) return
        val begin = stageStarts.remove(name) ?: return
        samples[name] = System.nanoTime() - begin
    }

    fun endFrame() {
        if (!enabled) return
        val totalUs = (System.nanoTime() - startNs) / 1000L
        KLog.d("FrameTracer", "frame ${totalUs}us " + samples.entries.joinToString { "${it.key}=${it.value / 1000L}us" })
    }
}
