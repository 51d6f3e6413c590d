/*
 * Service lookup through AxisCenter for callers that hold it as ServiceCenter.instance.
 */
package unnamed

object ServiceCenter {
    @JvmField val instance = this

    @JvmStatic fun <T> getService(service: Class<T>): T? = AxisCenter.getService(service)

    fun <T> get(service: Class<T>): T? = AxisCenter.getService(service)
}
