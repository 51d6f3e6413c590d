/*
 * Holds five shared GenericHolder2 instances, exposed to Java as static fields through JvmField.
 */
package unnamed

object EventBuses {
    @JvmField
    val eventBusA = GenericHolder2<Any?>()
    @JvmField
    val eventBusB = GenericHolder2<Any?>()
    @JvmField
    val eventBusC = GenericHolder2<Any?>()
    @JvmField
    val eventBusD = GenericHolder2<Any?>()
    @JvmField
    val eventBusE = GenericHolder2<Any?>()
}
