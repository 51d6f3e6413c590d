/*
 * Every instance hands out the same cached thread pool, created once in the companion, which
 * starts threads on demand and reuses idle ones.
 */
package unnamed

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ScreenProjectionExecutors {
    val executor: Executor

    init {
        executor = pool
    }

    companion object {
        private val pool: ExecutorService = Executors.newCachedThreadPool(ServiceThreadFactory(6))
    }
}
