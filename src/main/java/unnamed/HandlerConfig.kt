/*
 * A mutable DSL holder for an optional two-argument configure function and a LambdaDispatcher.
 * Both stay null until they are set.
 */
package unnamed

import io.ktor.util.KtorDsl

@KtorDsl
class HandlerConfig {
    @JvmField
    var configure: Function2<Any?, Any?, Any?>? = null
    @JvmField
    var config: LambdaDispatcher? = null
}
