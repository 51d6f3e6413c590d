/*
 * Adapts a Kotlin (value, error) function to the java.util.function.BiFunction that
 * CompletableFuture.handle takes, so a result mapper or an error collector can observe a future's
 * outcome whether it succeeded or failed. kind is the decompiled dispatcher kind of the call site
 * and does not change the behaviour.
 */
package unnamed

import java.util.function.BiFunction

class HandleAdapter(
    val kind: Int,
    val function: (Any?, Throwable?) -> Any?,
) : BiFunction<Any?, Throwable?, Any?> {
    override fun apply(value: Any?, error: Throwable?): Any? = function(value, error)
}
