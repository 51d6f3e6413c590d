/*
 * The process-wide, thread-safe service cache of tv.athena.core.axis, reached through one static field.
 */
package unnamed

import tv.athena.core.axis.AxisCenter

class ConcurrentMapRegistry {
    companion object {
        @JvmField
        val serviceMap = AxisCenter.services
    }
}
