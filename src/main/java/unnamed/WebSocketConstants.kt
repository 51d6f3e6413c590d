/*
 * Defines the attribute key for the WebSocket extensions list and looks up the WebSockets plugin
 * by name in PluginRegistry.
 */
package unnamed

import kotlin.reflect.typeOf
import io.ktor.util.AttributeKey
import io.ktor.websocket.WebSocketExtension

internal object WebSocketConstants {
    /**
     * If typeOf throws, the type becomes null and the TypeInfo carries only the List class.
     */
    private val type = try {
        typeOf<List<WebSocketExtension<*>>>()
    } catch (cause: Throwable) {
        null
    }

    val WebSocketExtensionsKey: AttributeKey<List<WebSocketExtension<*>>> =
        AttributeKey<List<WebSocketExtension<*>>>(
            "Websocket extensions",
            TypeInfo(List::class, type)
        )

    val WebSocketsPlugin = PluginRegistry.get("io.ktor.client.plugins.websocket.WebSockets")
}
