/*
 * A coroutine exception handler that logs uncaught coroutine failures, with their stack trace,
 * under the GestureComponentViewModel tag; its context key is supplied by whoever creates it.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

public class GestureExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        BeautyLog.logErrorWithThrowable("GestureComponentViewModel", "coroutine error", exception)
    }

}
