/*
 * A function object that creates a new, unlocked coroutine Mutex on each call.
 */
package unnamed

import kotlinx.coroutines.sync.Mutex

internal class MutexFactory : () -> Mutex {
    override fun invoke() =Mutex()
}
