/*
 * Resolves a serializer for a KType in stages. The type arguments are collected first, then cached
 * serializers are tried. After that come the class's own serializer, contextual registrations in
 * the ServiceRegistry and an interface fallback. Finally, a nullable type gets its result wrapped.
 */
package unnamed

import kotlin.reflect.KType

internal object TypeConverter {

    /**
     * Looks up the serializer for a given [type], first in the caches, then from the class
     * itself and the registered serializers.
     */
    fun findSerializer(
        serializers: ServiceRegistry,
        type: KType,
        failOnMissingTypeArgSerializer: Boolean
    ): TypeSerializer<Any>? {
        val rootClass = type.classOf()
        val isNullable = type.isMarkedNullable
        val typeArgs = type.arguments
        val argSerializers = ArrayList<KType>(typeArgs.size)
        // Every type argument must have a concrete type. A star projection has none and goes to
        // the error call, so for example List<*> is rejected.
        for (projection in typeArgs) {
            val argType = projection.type
            if (argType != null) {
                argSerializers.add(argType)
                continue
            }
            throwIllegalArgumentWithPrefix(
                projection.type,
                "Star projections in type arguments are not allowed, but had "
            )
            return null
        }

        /* First case: cached serializers */
        (if (argSerializers.isEmpty()) {
            // With no type arguments the per-class cache is used, except for an interface that has
            // a contextual registration, which skips the cache.
            if (!rootClass.java.isInterface || serializers.lookupContextual(rootClass) == null) {
                // Separate caches are kept for the nullable and non-nullable forms.
                if (isNullable) SerializerCaches.secondLazy.findByClass(rootClass)
                else SerializerCaches.firstLazy.findByClass(rootClass)
            } else null
        } else {
            // The parameterised caches are consulted only when the registry is not an empty
            // module.
            if (!serializers.isEmptyModule()) {
                if (isNullable) SerializerCaches.secondState.create(rootClass, argSerializers).getOrNull()
                else SerializerCaches.firstState.create(rootClass, argSerializers).getOrNull()
            } else null
        })?.let { return it }

        /* Second case: serializers from the class itself or the registry */
        val maybeContextual = if (argSerializers.isEmpty()) {
            serializerOrNull(rootClass) ?: serializers.lookupContextual(rootClass)
            ?: if (rootClass.java.isInterface) ClassSerializerFallback(rootClass) else null
        } else {
            // If the argument serializers cannot be resolved, this returns null and so does the
            // whole lookup.
            val argSerializersResult = typeArgumentSerializers(
                serializers,
                argSerializers,
                failOnMissingTypeArgSerializer
            ) ?: return null

            serializerForClass(rootClass, argSerializersResult) { argSerializers[0].classifier }
                ?: serializers.findSerializerFor(rootClass, argSerializersResult)
                ?: if (rootClass.java.isInterface) ClassSerializerFallback(rootClass) else null
        } ?: return null

        // Only nullable types pass through ensureWrapped. For example, String? and String resolve
        // the same way, but only String? is wrapped.
        return if (isNullable) maybeContextual.ensureWrapped() else maybeContextual
    }
}
