/*
 * A coroutine context element that catches uncaught coroutine failures under the given key and
 * logs them with their throwable instead of rethrowing them.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class LightComponentExceptionHandler(
    key: CoroutineContext.Key<*>
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        BeautyLog.logErrorWithThrowable("LightComponentViewModel", "coroutine error", exception)
    }
}
