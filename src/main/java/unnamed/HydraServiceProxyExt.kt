/*
 * Suspends until the Hydra transport reports it is logged in (at once when it already is).
 */
package unnamed

import com.hydra.Hydra
import kotlinx.coroutines.flow.first

suspend fun HydraServiceProxy.awaitLoggedIn() {
    stateFlow.first { it == Hydra.State.LoggedIn }
}
