/*
 * Hands a Kotlin function (or a Java Function/BiFunction) to CompletableFuture.thenApply,
 * thenCompose and the like as a java.util.function.Function. kind only tells the call sites apart;
 * every kind applies the wrapped function to the value (a BiFunction gets no error).
 */
package unnamed

import java.util.function.BiFunction
import java.util.function.Function

@Suppress("UNCHECKED_CAST")
class FunctionAdapter<T, R>(private val kind: Int, private val function: Any) : Function<T, R> {
    override fun apply(t: T): R = when (function) {
        is Function1<*, *> -> (function as Function1<T, R>).invoke(t)
        is Function<*, *> -> (function as Function<T, R>).apply(t)
        is BiFunction<*, *, *> -> (function as BiFunction<T, Throwable?, R>).apply(t, null)
        else -> throw IllegalArgumentException("FunctionAdapter($kind) cannot apply ${function.javaClass.name}")
    }
}
