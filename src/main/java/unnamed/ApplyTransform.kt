/*
 * Hands a future's result to a one-argument function and gives back what it returns, as the
 * future's thenApply step; kind only tells the call sites apart.
 */
package unnamed

import java.util.function.Function

open class ApplyTransform(val kind: Int, private val function: Function1<*, *>) : Function<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(value: Any?): Any? = (function as Function1<Any?, Any?>).invoke(value)
}

typealias CompletionFunction = ApplyTransform

/** The same step where the call site gives the function first. */
class ApplyFunctionBridge(function: Function1<*, *>, kind: Int) : ApplyTransform(kind, function)
class BiFunctionAdapter(function: Function1<*, *>, kind: Int) : ApplyTransform(kind, function)
