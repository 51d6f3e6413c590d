/*
 * Holds shared context keys: a coroutine name for call scopes and a z8 key for an
 * InterceptorRegistry, built with full type information when the runtime can supply it.
 */
package unnamed

import kotlin.reflect.KType
import kotlin.reflect.typeOf
import kotlinx.coroutines.CoroutineName

object CoroutineContexts {
    val CALL_CONTEXT = CoroutineName("call-context")
    val CLIENT_CONFIG: z8<InterceptorRegistry<*>>

    init {
        // Full type information may be unavailable at runtime, so it is optional
        val type: KType? = try {
            typeOf<InterceptorRegistry<*>>()
        } catch (e: Throwable) {
            null
        }
        CLIENT_CONFIG = z8<InterceptorRegistry<*>>("client-config", ReifiedType(InterceptorRegistry::class, type))
    }
}
