/*
 * Holds two shared values: an attribute key marking a response as validated, and a logger for
 * default response validation.
 */
package unnamed

import kotlin.reflect.KType
import kotlin.reflect.typeOf
import io.ktor.util.AttributeKey

object ResponseValidationHolder {

    @JvmField
    val validateMark: AttributeKey<Unit> = run {
        // Falls back to no KType if it cannot be resolved
        val type: KType? = try {
            // If typeOf throws, the key is built with a null KType instead of failing the object's
            // initialisation.
            typeOf<Unit>()
        } catch (e: Throwable) {
            null
        }
        AttributeKey<Unit>("ValidateMark", TypeInfo(Unit::class, type))
    }

    @JvmField
    val defaultResponseValidation: PluginLogger =
        PluginLoggers.create("io.ktor.client.plugins.DefaultResponseValidation")
}
