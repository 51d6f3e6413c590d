/*
 * Service lookup under the names screens use for it; it is the app's service registry (AxisCenter).
 */
package unnamed

object ServiceManager {
    val instance: ServiceManager get() = this

    fun <T> get(cls: Class<T>): T? = AxisCenter.getService(cls)

    fun <T> getService(cls: Class<T>): T? = AxisCenter.getService(cls)
}

typealias ServiceHub = ServiceManager
