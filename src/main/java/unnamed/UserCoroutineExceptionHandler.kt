/*
 * Gives coroutines a context element that catches their uncaught exceptions and writes each one,
 * with its throwable, to the error log under the BubbleManage tag.
 */
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * 协程异常处理器，记录错误日志
 */
class UserCoroutineExceptionHandler(context: CoroutineContext.Key<*>) :
    AbstractCoroutineContextElement(context), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) =
        BeautyLog.logErrorWithThrowable(
            "BubbleManage", "[mUserCoroutineHandler] coroutine error", exception
        )
}
