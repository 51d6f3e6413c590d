/*
 * Hooks Axis runs after building a service and when unregistering it.
 */
package tv.athena.core.axis

interface AxisLifecycle {
    fun init()
    fun destroy()
}
