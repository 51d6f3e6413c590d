/*
 * Builds the "VersionList" attribute key. If typeOf throws, the type info keeps only the List
 * class.
 */
package unnamed

import kotlin.reflect.typeOf
import io.ktor.util.AttributeKey

public val VersionListTypeInfo: AttributeKey<TypeInfo> = run {
    val kClass = List::class
    val reifiedType = try {
        typeOf<List<w55>>()
    } catch (_: Throwable) {
        null
    }
    AttributeKey(
        name = "VersionList", type = TypeInfo(kClass, reifiedType)
    )
}
