/*
 * Stands in as a continuation for a SuspendPipeline, so that the pipeline's stored continuations
 * can be walked as a chain of stack frames and resumption goes back to the owner. callerFrame uses
 * currentIndex as a cursor: it starts at the owner's lastContinuationIndex and moves down one slot
 * on each successful read. context borrows the context of another stored continuation.
 */
package unnamed

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame

internal class CoroutineFrameImpl(
    val owner: SuspendPipeline
) : Continuation<Unit>, CoroutineStackFrame {
    // Position in the owner's continuation stack reached while walking caller frames
    var currentIndex: Int = Int.MIN_VALUE

    override val callerFrame: CoroutineStackFrame?
        get() {
            // If the slot is null or reading it throws, the cursor stays where it is and
            // FallbackCallerFrame is returned. Example: with lastContinuationIndex 2 and all slots
            // filled, reads give slots 2, 1, 0, then null, and the next read starts again at 2.
            var frame: Continuation<*>? = FallbackCallerFrame
            if (currentIndex == Int.MIN_VALUE) {
                currentIndex = owner.lastContinuationIndex
            }
            val index = currentIndex
            if (index < 0) {
                currentIndex = Int.MIN_VALUE
                frame = null
            } else {
                try {
                    val continuation = owner.continuations[index]
                    if (continuation != null) {
                        currentIndex = index - 1
                        frame = continuation
                    }
                } catch (e: Throwable) {
                    // the fallback frame is kept
                }
            }
            // A continuation that is not a CoroutineStackFrame comes back as null.
            return frame as? CoroutineStackFrame
        }

    override val context: CoroutineContext
        get() {
            // Scans down from the top and skips this frame and null slots. With no other
            // continuation stored, error throws IllegalStateException.
            val continuations = owner.continuations
            var index = owner.lastContinuationIndex
            val top = continuations[index]
            if (top !== this && top != null) {
                return top.context
            }
            index--
            while (index >= 0) {
                val continuation = continuations[index]
                index--
                if (continuation !== this && continuation != null) {
                    return continuation.context
                }
            }
            error("Not started")
        }

    /**
     * Success continues the owner's loop; a failure hands its exception to the owner.
     */
    override fun resumeWith(result: Result<Unit>) {
        if (result.isSuccess) owner.proceedLoop(false)
        else owner.resumeWithResult(Result.failure(result.exceptionOrNull()!!))
    }

    override val stackTraceElement: StackTraceElement?
        get() = null
}
