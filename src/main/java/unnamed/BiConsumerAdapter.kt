/*
 * Hands a future's result and failure to a two-argument function, as its whenComplete action; kind
 * only tells the call sites apart.
 */
package unnamed

import java.util.function.BiConsumer

open class BiConsumerAdapter(val kind: Int, private val function: Function2<*, *, *>) : BiConsumer<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun accept(result: Any?, error: Any?) {
        (function as Function2<Any?, Any?, Any?>).invoke(result, error)
    }
}

typealias BiConsumerBridge = BiConsumerAdapter
typealias CompletionBridge = BiConsumerAdapter
typealias CompletionConsumer = BiConsumerAdapter
typealias CompletionConsumerAdapter = BiConsumerAdapter

/** The Java call sites' names for the same adapter. */
class CompletionAdapter(kind: Int, function: Function2<*, *, *>) : BiConsumerAdapter(kind, function)
class CompletionCallback2(kind: Int, function: Function2<*, *, *>) : BiConsumerAdapter(kind, function)
class CompletionAction(kind: Int, function: Function2<*, *, *>) : BiConsumerAdapter(kind, function)
