/*
 * The app-wide coroutine scopes, one per dispatcher; they live as long as the process, and a failed
 * child does not cancel the others.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object CoroutineScopes {
    @JvmField val mainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    @JvmField val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @JvmField val defaultScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Callers name the same scopes otherwise.
    val uiScope get() = mainScope
    val appScope get() = mainScope
    val instance get() = mainScope
    val background get() = ioScope
    val common get() = defaultScope
}

typealias AppScope = CoroutineScopes
