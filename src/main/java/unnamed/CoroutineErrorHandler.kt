/*
 * Logs every uncaught coroutine exception under a fixed view-model tag. The caller supplies the
 * context key.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class CoroutineErrorHandler(key: CoroutineContext.Key<*>) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // 这里统一处理异常
        BeautyLog.logErrorWithThrowable(
            "BeautyComponentViewModel",
            "[mUserCoroutineHandler] coroutine error",
            exception
        )
    }
}
