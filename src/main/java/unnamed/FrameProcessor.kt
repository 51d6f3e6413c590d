/*
 * A per-frame step that can be reset, named, and run against a shared map.
 */
package unnamed

import kotlin.Pair

interface FrameProcessor {

    fun doFrame(frameTimeNanos: Long)

    fun reset()

    fun name(): String

    fun process(name: String, frameTimeNanos: Long, shared: HashMap<String, Any>): Pair<Any?, Any?>
}
