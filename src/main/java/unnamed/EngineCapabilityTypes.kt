/*
 * Holds the attribute key under which a mutable map of engine capabilities is stored, typed by
 * TypeInfo, and the default capability set containing only DefaultEngineCapability.instance.
 */
package unnamed

import kotlin.reflect.typeOf

object EngineCapabilityTypes {
    val engineCapabilities = AttributeKey<MutableMap<EngineCapability<*>, Any>>(
        "EngineCapabilities",
        TypeInfo(
            MutableMap::class,
            // The type is left null when it cannot be resolved.
            try {
                typeOf<MutableMap<EngineCapability<*>, Any>>()
            } catch (e: Throwable) {
                null
            },
        ),
    )
    val defaultEngineCapabilities = setOf(DefaultEngineCapability.instance)
}
