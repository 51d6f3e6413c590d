/*
 * Coroutine exception handler that logs any uncaught coroutine failure under the tag
 * "FocusComponentViewModel" and does nothing else; it is registered under whatever context key the
 * caller passes in.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import tv.athena.klog.api.KLog

private const val TAG = "FocusComponentViewModel"

/**
 * @description 打印协程异常日志的 CoroutineExceptionHandler
 */
class FocusComponentExceptionHandler(key: CoroutineContext.Key<*>) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        KLog.e(TAG, "coroutine error", exception)
    }
}
