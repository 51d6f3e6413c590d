/*
 * Hands a future's result to a function that starts the next stage and gives back that stage, as
 * the future's thenCompose step; kind only tells the call sites apart.
 */
package unnamed

import java.util.concurrent.CompletionStage
import java.util.function.Function

open class ComposeFunction(val kind: Int, private val function: Function1<*, *>) : Function<Any?, CompletionStage<Any?>> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(value: Any?): CompletionStage<Any?> =
        (function as Function1<Any?, Any?>).invoke(value) as CompletionStage<Any?>
}

typealias ComposeFunctionBridge = ComposeFunction

class ComposeFunctionAdapter(kind: Int, function: Function1<*, *>) : ComposeFunction(kind, function)
