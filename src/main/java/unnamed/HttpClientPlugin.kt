/*
 * Declares the contract for a client plugin: a typed attribute key for its instance, a
 * configuration step taking a block, and installation into a scope.
 */
package unnamed

import io.ktor.client.HttpClient
import io.ktor.util.AttributeKey

/**
 * A plugin that can be installed into a client.
 *
 * @param [TConfig] is type of the plugin configuration.
 * @param [TPlugin] is type of the plugin instance.
 */
public interface HttpClientPlugin<out TConfig : Any, TPlugin : Any> {
    /**
     * Key of the plugin.
     */
    public val key: AttributeKey<TPlugin>

    /**
     * Configures a plugin using a [block] configuration.
     */
    public fun configure(block: TConfig.() -> Unit): Any

    /**
     * Installs a plugin in the [scope].
     */
    public fun install(plugin: Any, scope: HttpClient)

    public class Key
}
