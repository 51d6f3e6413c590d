/*
 * Serves serializer lookups from lookup tables built ahead of time and passed in through the
 * constructor. validate checks every registered polymorphic subclass serializer against a
 * DiscriminatorConfig. It rejects kinds that cannot be written polymorphically and property names
 * that clash with the class discriminator. It then casts each default factory to a one-argument
 * function. The lookup methods only read the maps, so they can run in any order. Decoding matches
 * on the discriminator string and encoding on the value's runtime class, and both fall back to the
 * base class's default factory when the exact table misses.
 */
package unnamed

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer
import kotlinx.serialization.modules.ContextualProvider

/** 基于 module 内预构建查表的 [ServiceRegistry] 实现 */
class SerializersModuleImpl(
    val contextualProviders: Map<KClass<*>, ContextualProvider>,
    val polymorphicSerializers: Map<KClass<*>, Map<KClass<*>, KSerializer<*>>>,
    val polymorphicDefaultSerializers: Map<KClass<*>, Any>,
    val polymorphicDeserializers: Map<KClass<*>, Map<String, KSerializer<*>>>,
    val polymorphicDefaultDeserializers: Map<KClass<*>, Any>,
) : ServiceRegistry() {
    /**
     * Each return below sits inside an inline forEach lambda, so it leaves validate itself: the
     * first problem found ends the whole check, including the default-factory casts at the end.
     */
    override fun validate(collector: DiscriminatorConfig) {
        contextualProviders.forEach { (_, provider) ->
            when (provider) {
                is ContextualProvider.Fixed -> Unit
                is ContextualProvider.Parameterized -> Unit
            }
        }

        polymorphicSerializers.forEach { (_, classToSerializer) ->
            classToSerializer.forEach { (actualClass, serializer) ->
                val descriptor = serializer.descriptor
                val kind = descriptor.kind
                val checkDiscriminator = collector.usesClassDiscriminator
                // SerializerBase and NonConcrete kinds describe no single concrete class, so they
                // cannot be registered as one subclass of a hierarchy.
                if (
                  kind is SerializerBase ||
                  kind == NamedObjectBase.NonConcrete
                ) {
                  ErrorReporter.report("Serializer for ", actualClass.simpleName,
                        " can't be registered as a subclass for polymorphic serialization because its kind ", kind,
                        " is not concrete. To work with multiple hierarchies, register it as a base class."
                  )
                  return
                }
                // This check applies only when a class discriminator is written; the listed kinds
                // are rejected, and any other kind goes on to the property-name check.
                if (
                  checkDiscriminator &&
                (
                    kind == SessionState.Loading ||
                        kind == SessionState.Ready ||
                        kind is SingletonState ||
                        kind is NamedObjectBase.Scalar
                )
                ) {
                  ErrorReporter.report(
                      "Serializer for ", actualClass.simpleName, " of kind ", kind,
                        " cannot be serialized polymorphically with class discriminator."
                  )
                  return
                }
                if (checkDiscriminator) {
                  // Every element name is compared with the configured discriminator, so a
                  // subclass with a property of that same name is reported instead of registered.
                  for (i in 0 until descriptor.elementCount()) {
                    val prop: String = (descriptor.elementName(i))
                    if (prop == collector.classDiscriminator) {
                      ConflictReporter.report("Polymorphic serializer for ", actualClass, " has property '", prop,
                            "' that conflicts with JSON class discriminator. You can either change class discriminator in JsonConfiguration, rename property with @SerialName annotation or fall back to array polymorphism")
                      return
                    }
                  }
                }
            }
        }

        // 默认 serializer / deserializer 工厂必须是单参数函数
        @Suppress("UNCHECKED_CAST")
        polymorphicDefaultSerializers.forEach { (_, provider) -> provider as (Any?) -> Any? }
        @Suppress("UNCHECKED_CAST")
        polymorphicDefaultDeserializers.forEach { (_, provider) -> provider as (String?) -> Any? }
    }
    /**
     * Returns null when the class has no contextual provider; the safe cast also turns a provider
     * result of another type into null.
     */
    override fun <T : Any> getContextual(
        kClass: KClass<T>,
        typeArgumentsSerializers: List<KSerializer<*>>
    ): KSerializer<T>? {
        @Suppress("UNCHECKED_CAST")
        val provider = contextualProviders[kClass] as? ContextualProvider ?: return null
        @Suppress("UNCHECKED_CAST")
        return provider.provide(typeArgumentsSerializers) as? KSerializer<T>
    }
    /**
     * Reports non-empty unconditionally, even when every table is empty.
     */
    override fun isEmpty(): Boolean = false
    override fun <T : Any> findPolymorphicDecoder(value: String?, baseClass: KClass<T>): ResultProvider2<out T>? {
        // 先按 discriminator 取具体类型，命中直接返回
        @Suppress("UNCHECKED_CAST")
        polymorphicDeserializers[baseClass]?.get(value)?.let { return it as ResultProvider2<out T> }
        // 否则交由默认 deserializer 工厂
        @Suppress("UNCHECKED_CAST")
        return (polymorphicDefaultDeserializers[baseClass] as? (String?) -> Any?)?.invoke(value) as ResultProvider2<T>?
    }
    /**
     * Lookup uses the exact runtime class: if only B is registered and the value is an instance of
     * a subclass C of B, the table misses and the default factory decides.
     */
    override fun <T : Any> findPolymorphicEncoder(baseClass: KClass<T>, value: T): OvoRequestHandler<T>? {
        if (!baseClass.isInstance(value)) { return null }
        // 仍按具体类型匹配 serializers 表；找不到时回退到默认 serializer
        @Suppress("UNCHECKED_CAST")
        return polymorphicSerializers[baseClass]?.get(value::class) as? OvoRequestHandler<T>
            ?: run {
              @Suppress("UNCHECKED_CAST")
              (polymorphicDefaultSerializers[baseClass] as? (T) -> Any?)?.invoke(value) as OvoRequestHandler<T>?
            }
    }
}
