/*
 * Binder contract Axis uses to build a service for an interface.
 */
package tv.athena.core.axis

interface AxisProvider<T> {
    fun buildAxisPoint(clazz: Class<*>): T
}
