/*
 * Holds one process-wide concurrent map from interface class to service instance.
 */
package tv.athena.core.axis

import java.util.concurrent.ConcurrentHashMap

class AxisCenter {
    companion object {
        val services = ConcurrentHashMap<Class<*>, Any>()
    }
}
