/*
 * Resolves a service instance per interface class through tv.athena.core.axis.Axis, which creates it
 * once through the generated "<interface>$$AxisBinder" class and caches it in the shared registry.
 * Callers reach the one lookup under several names (serviceLookup, lookup, instance, ServiceLookup).
 */
package unnamed

import tv.athena.core.axis.Axis

/**
 * Axis Service API.
 *
 */
object AxisCenter {
    object ServiceLookup {
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun <T> getService(axisService: Class<T>): T? = Axis.getService(axisService) as T?
    }

    @JvmField val serviceLookup = ServiceLookup
    @JvmField val lookup = ServiceLookup
    @JvmField val instance = ServiceLookup

    @JvmStatic
    fun <T> getService(axisService: Class<T>): T? = ServiceLookup.getService(axisService)
    fun <T> getServiceUnique(axisService: Class<T>): T? = getService(axisService)
    fun <T> getBinder(axisService: Class<T>): T? = getService(axisService)
    fun <T> service(axisService: Class<T>): T? = getService(axisService)
    fun <T> with(axisService: Class<T>): T? = getService(axisService)
    operator fun <T> get(axisService: Class<T>): T? = getService(axisService)
    inline fun <reified T> service(): T? = getService(T::class.java)
    inline fun <reified T> lookup(): T? = getService(T::class.java)
}
