/*
 * Holds two process-wide ThreadMonitor instances, exposed to Java as static fields.
 */
package unnamed

object ObjectHolder {
    @JvmField
    val primary: ThreadMonitor = ThreadMonitor()

    @JvmField
    val secondary: ThreadMonitor = ThreadMonitor()
}
