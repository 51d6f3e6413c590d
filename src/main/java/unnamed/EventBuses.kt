/*
 * Holds five shared EventKey instances, exposed to Java as static fields through JvmField.
 */
package unnamed

object EventBuses {
    @JvmField
    val eventBusA = EventKey<Any?>()
    @JvmField
    val eventBusB = EventKey<Any?>()
    @JvmField
    val eventBusC = EventKey<Any?>()
    @JvmField
    val eventBusD = EventKey<Any?>()
    @JvmField
    val eventBusE = EventKey<Any?>()
}
