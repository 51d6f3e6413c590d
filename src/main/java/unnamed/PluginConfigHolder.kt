/*
 * Holds a plugin's host, key and config block; close() runs whatever onClose is currently set to,
 * which does nothing by default.
 */
package unnamed

import java.io.Closeable

class PluginConfigHolder<PluginConfig : Any>(
    val host: PluginHost,
    val key: Any,
    val factory: PluginConfig.() -> Unit
) : Closeable {
    var onClose: () -> Unit = {}
    override fun close() = onClose()
}
