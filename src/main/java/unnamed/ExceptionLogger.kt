/*
 * Coroutine exception handler that logs any uncaught coroutine exception, with its stack trace,
 * under a fixed tag; the creator supplies the context key.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class ExceptionLogger(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        BeautyLog.logErrorWithThrowable("NegativeComponentViewModel", "coroutine error", exception)
    }

}
