/*
 * Builds a coroutine exception handler under a caller-supplied key that only logs each uncaught
 * exception through BeautyLog with a fixed tag and message.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class UserCoroutineExceptionHandler2(
    key: CoroutineContext.Key<*>
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    /**
     * The exception is logged and not rethrown, and the context is not used.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        BeautyLog.logErrorWithThrowable("HistoryComponentViewModel", "[mUserCoroutineHandler] coroutine error", exception)
    }
}
