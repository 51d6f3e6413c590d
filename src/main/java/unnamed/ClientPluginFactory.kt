/*
 * Builds client plugins in two steps. configure creates a fresh config through configFactory,
 * applies the caller's block and wraps the result with the installer. install later runs that
 * holder against an HttpClient.
 */
package unnamed

import io.ktor.client.HttpClient
import kotlin.reflect.typeOf

private class ClientPluginFactory<PluginConfigT : Any>(
    keyName: String,
    private val configFactory: () -> PluginConfigT,
    private val installer: PluginBuilder<PluginConfigT>.() -> Unit
) : PluginFactory<PluginConfigT> {
    override val key: AttributeKey<PluginConfigHolder<PluginConfigT>> =
        AttributeKey(
            keyName,
            TypeInfo(
                PluginConfigHolder::class,
                try {
                    // If the reified type lookup throws, the key's TypeInfo carries a null type
                    // instead of failing construction.
                    typeOf<PluginConfigHolder<PluginConfigT>>()
                } catch (e: Throwable) {
                    null
                }
            )
        )

    @Suppress("UNCHECKED_CAST")
    override fun install(plugin: Any, scope: HttpClient) {
        (plugin as PluginConfigHolder<PluginConfigT>).apply {
            val builder = PluginBuilder(key, scope, config)
            // The factory must run before the next two lines, because it fills the builder's guard
            // and its interceptor list.
            factory(builder)
            onClose = builder.guard
            builder.interceptors.forEach { it.handler.install(scope, it.config) }
        }
    }

    override fun configure(block: PluginConfigT.() -> Unit): PluginConfigHolder<PluginConfigT> {
        val config = configFactory().apply(block)
        return PluginConfigHolder(key, config, installer)
    }
}
