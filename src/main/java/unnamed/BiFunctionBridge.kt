/*
 * Hands a future's result and failure to a two-argument function and gives back what it returns,
 * as the future's handle step; kind only tells the call sites apart.
 */
package unnamed

import java.util.function.BiFunction

class BiFunctionBridge(val kind: Int, private val function: Function2<*, *, *>) : BiFunction<Any?, Throwable?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(value: Any?, error: Throwable?): Any? =
        (function as Function2<Any?, Any?, Any?>).invoke(value, error)
}
