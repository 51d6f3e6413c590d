/*
 * Coroutine exception handler that logs uncaught coroutine failures through BeautyLog, with a
 * fixed tag and message.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The context key is taken from the constructor rather than fixed, so the caller decides which
 * context slot this element occupies.
 */
class StickerCoroutineExceptionHandler(key: CoroutineContext.Key<*>) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        BeautyLog.logErrorWithThrowable("StickerComponentViewModel", "coroutine error", exception)
    }

}
