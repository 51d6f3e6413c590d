/*
 * Runs an engine call only when both the effect context and the cached native effect exist;
 * otherwise returns null, so the caller can log the ignored call.
 */
package unnamed

object EffectCallInvoker {
    inline fun <A : Any, B : Any, R> call(context: A?, effect: B?, block: (A, B) -> R): R? {
        if (context == null || effect == null) return null
        return block(context, effect)
    }
}

/** The player engine's form: the block runs on the context, with the effect as its argument. */
object EffectCalls {
    inline fun <A : Any, B : Any, R> runWithEffect(context: A?, effect: B?, block: A.(B) -> R): R? {
        if (context == null || effect == null) return null
        return context.block(effect)
    }
}
