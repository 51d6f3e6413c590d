package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/** Logs the uncaught failures of the beauty service's coroutines instead of crashing. */
class ExceptionHandler(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        BeautyLog.logErrorWithThrowable("LiveBeautyService", "handler coroutine error", exception)
    }
}
