/*
 * Told when an effect engine's OrangeFilter context is created and destroyed (with the native
 * pointer of the context going away); both do nothing by default.
 */
package unnamed

interface OfContextLifecycleListener {
    fun onContextCreated() {}

    fun onContextDestroyed(contextPtr: Long) {}
}

typealias OfContextObserver = OfContextLifecycleListener
