/*
 * A process-wide, thread-safe map with untyped keys and values, reached through one static field.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

class ConcurrentMapRegistry {
    companion object {
        @JvmField
        val cache = ConcurrentHashMap<Any, Any>()
    }
}
