/*
 * Handles uncaught coroutine exceptions by logging each one as an error with its throwable;
 * nothing is rethrown, retried or cancelled here.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class MattingCoroutineErrorHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // Tag and message are fixed, so every error logs the same way whichever coroutine raised
        // it.
        BeautyLog.logErrorWithThrowable("MattingComponentViewModel", "[mUserCoroutineHandler] coroutine error", exception)
    }
}
