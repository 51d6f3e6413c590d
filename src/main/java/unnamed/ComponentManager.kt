/*
 * Keeps a class-keyed component registry guarded by one lock, and installs concurrent component
 * and interface maps on the host at construction. Registering replaces any earlier component for
 * the same class; lookup returns it cast to the requested type, or logs the miss and returns null.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

abstract class ComponentManager: BaseComponentHost() {

    val lock = Object()

    private val componentsByClass = ConcurrentHashMap<Class<out Tag>, Tag>()

    init {
        componentMap = ConcurrentHashMap()
        interfaceMap = ConcurrentHashMap()
    }

    override val componentHandle: ComponentHandle
        get() = innerComponentManager

    open fun forEachEntry(block: (Map.Entry<Any, Any>) -> Unit) {
        componentMap.entries.forEach { block(it) }
    }

    open val innerComponentManager: InnerComponentManager
        get() = innerComponentManager

    fun <T : Tag> getOtherInnerComponentApi(tagClass: Class<out T>): T? {
        synchronized(lock) {
            // Widening the key lets one map hold every tag type; the unchecked cast on return
            // relies on each class having been registered with its own component type.
            val clazz = tagClass as Class<out Tag>
            val component = componentsByClass[clazz]
            if (component != null) {
                @Suppress("UNCHECKED_CAST")
                return component as T
            }
            logDebug("BaseComponentManager", "*** getOtherInnerComponentApi.NotFound[$clazz] ***")
        }
        return null
    }

    fun <T : Tag> registerOtherInnerComponentApi(tagClass: Class<out T>, component: T) {
        synchronized(lock) {
            val clazz = tagClass as Class<out Tag>
            componentsByClass[clazz] = component
        }
    }

    companion object
}
