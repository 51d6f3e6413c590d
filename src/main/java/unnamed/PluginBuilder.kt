/*
 * Collects what a client plugin registers: the owning client, the user config, and the
 * interceptors added through on.
 */
package unnamed

import io.ktor.client.HttpClient
import io.ktor.util.KtorDsl
import io.ktor.util.AttributeKey

/**
 * Builder for a client plugin. It holds the [client] the plugin belongs to
 * and the user [config]; interceptors are added with the [on] function.
 */
@KtorDsl
public class PluginBuilder<PluginConfig : Any> internal constructor(
    key: AttributeKey<*>,
    public val client: HttpClient,
    public val config: PluginConfig
) {
    internal val interceptors: ArrayList<Interceptor<*>> = arrayListOf()

    internal val guard: GuardValue = GuardValue(1)

    /**
     * Add an interceptor for the given [phase].
     * @param phase The phase to handle.
     * @param block The handler to run in that phase.
     *
     * It's possible to add multiple interceptors to handle multiple phases.
     */
    public fun on(
        phase: Phase,
        block: suspend (request: Any, content: Any) -> Unit,
    ) {
        // Interceptors are kept in call order. Several handlers for the same phase are all kept.
        interceptors.add(Interceptor(phase, block))
    }
}
