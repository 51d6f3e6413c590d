/*
 * Holds a private attribute key for a string list, whose Kotlin type falls back to null when
 * typeOf fails.
 */
package unnamed

import kotlin.reflect.typeOf
import io.ktor.util.AttributeKey

object ListTypeRegistry {
    private val DecompressionListAttribute: AttributeKey<List<String>> = AttributeKey(
        "DecompressionListAttribute",
        TypeInfo(
            List::class,
            try { typeOf<MutableList<String>>() } catch (e: Throwable) { null }
        )
    )
}
