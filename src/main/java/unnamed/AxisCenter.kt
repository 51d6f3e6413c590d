/*
 * Resolves a service instance per interface class, creating it once through a generated binder
 * class and caching it in a shared registry. Lookup first reads the cache without locking, then
 * locks on the requested Class and checks again, so concurrent callers for one service build it at
 * most once.
 */
package unnamed

import android.util.Log

/**
 * Axis Service API.
 *
 */
internal class AxisCenter {
    object ServiceLookup {
        @JvmStatic
        fun <T> getService(axisService: Class<T>): T? {
            val cached = ConcurrentMapRegistry.cache[axisService]
            if (cached != null) {
                return cached as T
            }
            var instance: Any? = null
            synchronized(axisService) {
                try {
                    instance = ConcurrentMapRegistry.cache[axisService]
                    if (instance == null) {
                        val target: Any? = ( Class.forName
                                (axisService.canonicalName + "\$\$AxisBinder")).newInstance()
                        instance = (target as? AxisPointBuilder)?.buildAxisPoint(axisService)
                        (instance as? Initializable)?.init()
                        ConcurrentMapRegistry.cache[axisService] = instance
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "newInstance Axis Service fail, $e")
                    return null
                }
            }
            return instance as T?
        }

        private const val TAG = "AxisCenter"
    }
}
