/*
 * Logs any uncaught coroutine failure together with its throwable under a fixed tag, then swallows
 * it. The caller supplies the context key, and coroutines find this handler only when that key is
 * CoroutineExceptionHandler.Key.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class PromotionCoroutineErrorHandler(key: CoroutineContext.Key<*>)
    : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        BeautyLog.logErrorWithThrowable("PromotionManage", "[mUserCoroutineHandler] coroutine error", exception)
    }
}
