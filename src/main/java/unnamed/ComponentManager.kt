/*
 * Keeps the components created from a class list, guarded by one lock, and a registry of the
 * component apis keyed by interface. setupComponents builds each added class through its
 * no-argument constructor, initialises it with this context and registers its public api under
 * every interface that api implements; inner apis are registered by the components themselves.
 */
package unnamed

import androidx.collection.ArrayMap
import java.util.concurrent.ConcurrentHashMap
import tv.athena.live.base.arch.IComponent

open class ComponentManager : IComponentContext {

    val lock = Any()

    val cacheLock = Any()

    val cache = HashMap<Any, Any?>()

    var created = false

    val components = LinkedHashMap<Class<*>, IComponent>()

    val componentApis = ConcurrentHashMap<Class<*>, Any>()

    private val pending = LinkedHashMap<Class<*>, ArrayMap<*, *>>()

    fun addComponents(map: Map<Class<*>, ArrayMap<*, *>>) {
        pending.putAll(map)
    }

    fun setupComponents() {
        for ((clazz, props) in pending) {
            if (components.containsKey(clazz)) continue
            val component = clazz.getDeclaredConstructor().newInstance() as IComponent
            component.init(this, props)
            components[clazz] = component
            component.getApi()?.let { api -> api.javaClass.interfaces.forEach { register(it, api) } }
        }
        pending.clear()
    }

    fun register(apiClass: Class<*>, api: Any) {
        componentApis[apiClass] = api
    }

    /**
     * Null for a null class or one no component registered.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getComponentApi(apiClass: Class<T>?): T? {
        val api = apiClass?.let { componentApis[it] }
        if (api == null) {
            BeautyLog.logDebug("BaseComponentManager", "*** getComponentApi.NotFound[$apiClass] ***")
        }
        return api as T?
    }

    fun forEachComponent(block: (IComponent) -> Unit) {
        components.values.toList().forEach(block)
    }

    companion object
}
