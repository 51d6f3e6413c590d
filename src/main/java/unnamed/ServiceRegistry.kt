/*
 * Sets the abstract lookup rules. Implementations report whether they are enabled and return
 * handlers, result providers and serializers by class. They also accept a DiscriminatorConfig,
 * which may be null. Its companion is the app's service lookup.
 */
package unnamed

import kotlin.reflect.KClass
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.KSerializer

abstract class ServiceRegistry {
    abstract val isEnabled: Boolean
    abstract fun getFactory(baseClass: KClass<*>, value: Any): OvoRequestHandler<*>?
    abstract fun getResultProvider(discriminator: String, baseClass: KClass<*>): DeserializationStrategy<*>?

    abstract fun getSerializer(
        kclass: KClass<*>,
        involvedKClassArguments: List<Any?> = emptyList()
    ): KSerializer<*>?

    internal abstract fun configure(configuration: DiscriminatorConfig?)

    /** App code also looks services up under this name. */
    companion object {
        @JvmField val instance = ServiceCenter

        @JvmStatic fun <T> getService(service: Class<T>): T? = ServiceCenter.getService(service)
    }
}
