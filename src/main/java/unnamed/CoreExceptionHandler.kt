/*
 * Acts as a coroutine exception handler that logs uncaught coroutine exceptions under the
 * CoreDataImpl tag and does nothing else. When it handles an exception, the failure is recorded
 * instead of reaching the thread's default handler.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class CoreExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        BeautyLog.logErrorWithThrowable("CoreDataImpl", "handler coroutine error", exception)
    }
}
