/*
 * Sets the abstract lookup rules. Implementations report whether they are enabled and return
 * handlers, result providers and serializers by class. They also accept a DiscriminatorConfig,
 * which may be null.
 */
package unnamed

import kotlin.reflect.KClass

abstract class ServiceRegistry {
    abstract val isEnabled: Boolean
    abstract fun getFactory(baseClass: KClass<*>, value: Any): OvoRequestHandler?
    abstract fun getResultProvider(discriminator: String, baseClass: KClass<*>): ResultProvider2?

    abstract fun getSerializer(
        kclass: KClass<*>,
        involvedKClassArguments: List<Any?> = emptyList()
    ): zi2?

    internal abstract fun configure(configuration: DiscriminatorConfig?)
}
