/*
 * Runs one of two actions on a Thunder video frame adapter. Action 0 detaches the attached source
 * from the engine, and any other action increments the adapter's event count under its lock.
 */
package unnamed

import com.yy.yycampro.video.adapter.thunder.ThunderVideoFrameAdapter

class ThunderAdapterCallback(
    val thunderAdapter: ThunderVideoFrameAdapter,
    val action: Int
) : () -> Any? {
    override fun invoke(): Any? {
        val adapter = thunderAdapter
        return when (action) {
            0 -> {
                // The source is read under the lock, but the engine is called outside it.
                val source = synchronized(adapter.lock) {
                    adapter.attachedSource
                }
                var result = -2
                if (source != null) {
                    val engine = adapter.engine
                    result = (engine.callOrDefault(-5) { engine.detachSource(source) } as Number).toInt()
                    // Clears attachedSource only on result 0 or -2, and only if it still holds the
                    // same source, so a source attached in the meantime is kept.
                    if (result == -2 || result == 0) {
                        synchronized(adapter.lock) {
                            if (adapter.attachedSource == source) {
                                adapter.attachedSource = null
                            }
                        }
                    }
                }
                // Stays -2 when no source was attached.
                result
            }
            else -> {
                synchronized(adapter.lock) {
                    adapter.eventCount += 1L
                }
                Unit
            }
        }
    }
}
