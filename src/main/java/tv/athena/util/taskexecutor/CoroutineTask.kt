/*
 * Runs block on the IO dispatcher in GlobalScope, then passes the result to onSuccess on
 * successDispatcher, or the exception to onError on errorDispatcher. The callbacks and dispatchers
 * are read only when the coroutine reaches them, so set them before start.
 */
package tv.athena.util.taskexecutor

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 在 IO 线程执行 block，结果/异常分别回调到 successDispatcher / errorDispatcher
 */
class CoroutineTask<T>(private val block: () -> T) {
    var successDispatcher: CoroutineDispatcher = Dispatchers.Default
    var errorDispatcher: CoroutineDispatcher = Dispatchers.Default
    var onSuccess: ((T) -> Unit)? = null
    var onError: ((Throwable) -> Unit)? = null
    private var job: Job? = null

    fun start(): CoroutineTask<T> {
        job = GlobalScope.launch(Dispatchers.IO) {
            val result = try {
                block()
            } catch (e: Throwable) {
                onError?.let { withContext(errorDispatcher) { it(e) } }
                // A throwing block skips onSuccess, and with onError null the exception goes
                // unreported.
                return@launch
            }
            onSuccess?.let { withContext(successDispatcher) { it(result) } }
        }
        return this
    }

    fun cancel() {
        job?.cancel()
    }

    companion object {
        val mainDispatcher: CoroutineDispatcher
            get() = Dispatchers.Main
    }
}
