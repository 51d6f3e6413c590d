/*
 * Holds one atomic counter, starting at zero, shared by every instance.
 */
package tv.athena.live.videoeffect.engine

import java.util.concurrent.atomic.AtomicInteger

class CameraImageDebugDumper {
    companion object {
        private val dumpCount = AtomicInteger(0)
    }
}
