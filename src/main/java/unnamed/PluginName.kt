/*
 * Tags a coroutine context with a plugin name; the companion Key lets code read it back as
 * coroutineContext[PluginName].
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

data class PluginName(val name: String): AbstractCoroutineContextElement(Key) {
    companion object Key: CoroutineContext.Key<PluginName>

    override fun toString(): String = "PluginName($name)"
}
