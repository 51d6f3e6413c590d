/*
 * Collects per-plugin handlers keyed by each processor's key. registerInner chains every new block
 * after the earlier blocks for the same key. It stores the processor's install step only the first
 * time a key is seen.
 */
package unnamed

import io.ktor.utils.io.KtorDsl

@KtorDsl
public class InterceptorRegistry<out T : Plugin<*, *, *>>() {

    private val installers = LinkedHashMap<AttributeKey<*>, (Any?) -> Unit>()
    private val handlers = LinkedHashMap<AttributeKey<*>, (Any?) -> Unit>()
    private val cache = LinkedHashMap<AttributeKey<*>, Any>()
    private val lock: () -> Unit = {}

    public var enabled: Boolean = true

    public var debug: Boolean = true

    public fun registerInner(processor: BeautyProcessor, block: (Any?) -> Unit) {
        val oldHandler = handlers[processor.key]
        // Chain the new handler after any previously registered one.
        handlers[processor.key] = { target ->
            oldHandler?.invoke(target)
            block(target)
        }
        // Repeat registrations for a key keep the first stored installer, so later processors with
        // the same key add handlers only.
        if (installers.containsKey(processor.key)) {
            return
        }
        installers[processor.key] = { target -> processor.install(target) }
    }
}
