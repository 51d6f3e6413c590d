/*
 * Holds one optional text value, null until a DSL block sets it.
 */
package unnamed

import io.ktor.util.KtorDsl

@KtorDsl
class DslConfig {
    var text: String? = null
}
