/*
 * Packs tag, SwitchInvoker(3), scope and block into an a, in that argument order.
 */
package unnamed

import io.ktor.network.util.a
import kotlinx.coroutines.CoroutineScope

object SocketFactory {
    @JvmStatic
    fun create(
        scope: CoroutineScope,
        tag: String,
        block: suspend () -> Unit
    ): a = a(
        tag,
        SwitchInvoker(3),
        scope,
        block
    )
}
