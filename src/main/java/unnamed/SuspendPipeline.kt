/*
 * Runs a list of interceptor functions over a subject one after another, and each of them may
 * suspend. proceed pushes the caller's continuation onto a stack and drives proceedLoop. If an
 * interceptor suspends, the chain later continues through resumeWithResult, which pops the top
 * continuation and resumes it with the subject or the error. index, subject and the continuation
 * stack are shared mutable state on one instance.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resumeWithException

class SuspendPipeline<TSubject : Any, TContext : Any>(
        initial: TSubject,
        context: TContext,
        val interceptors: List<*>
) : PipelineBase<TSubject, TContext>(context) {
    var index = 0
    var subject: Any = initial
    val context = CoroutineFrameImpl(this)
    /**
     * Holds one slot per interceptor. continuationTop is -1 when the stack is empty and otherwise
     * points at the most recently pushed continuation.
     */
    val continuations = arrayOfNulls<Continuation<Any>>(interceptors.size)
    var continuationTop = -1

    override fun getContextValue(): Any = subject

    override suspend fun execute(initial: Any): Any {
        index = 0
        // With no interceptors, the input is returned unchanged and subject keeps its old value.
        if (interceptors.size == 0) return initial
        subject = initial
        // A non-negative continuationTop means a proceed is still pending, so starting again
        // throws.
        if (continuationTop < 0) {
            return proceed()
        }

        throwIllegalState("Already started")
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun intercept(subject: TSubject): TSubject {
        this.subject = subject
        return proceed() as TSubject
    }

    override val coroutineContext: CoroutineContext
        get() = context.context

    /**
     * Returns the subject directly when every remaining interceptor finishes without suspending.
     * Otherwise it returns COROUTINE_SUSPENDED, and the caller is resumed later from the stack.
     */
    override suspend fun proceed(): Any = suspendCoroutineUninterceptedOrReturn { continuation ->
        if (index == interceptors.size) return@suspendCoroutineUninterceptedOrReturn subject

        val continuationInterceptor = continuation.intercepted()
        continuations[++continuationTop] = continuationInterceptor

        if (!proceedLoop(true)) return@suspendCoroutineUninterceptedOrReturn COROUTINE_SUSPENDED

        if (continuationTop < 0) {
            throwIllegalState("No more continuations to resume")
        }

        // Pops the continuation pushed above, because this path returns the result synchronously
        // instead of resuming that continuation.
        continuationTop--
        continuations[continuationTop + 1] = null // erase to prevent leaks

        return@suspendCoroutineUninterceptedOrReturn subject
    }

    /**
     * Moving index to the end makes proceed and proceedLoop stop without running the remaining
     * interceptors.
     */
    override fun finish() {
        index = interceptors.size
    }

    /**
     * index is advanced before each call, so a nested proceed from inside an interceptor continues
     * with the next interceptor. With resume true the caller uses the returned flag. With false
     * the loop resumes the top continuation itself.
     */
    fun proceedLoop(resume: Boolean): Boolean {
        while (index != interceptors.size) {
            val i = index++
            val next = interceptors[i] as Function3<*, *, *, *>

            // the interceptor is a suspend function invoked with this frame as its continuation
            @Suppress("UNCHECKED_CAST") val result = try {
                (next as Function3<Any?, Any?, Any?, Any?>).invoke(this, subject, context)
            } catch (error: Throwable) {
                // An interceptor that throws ends the loop, and its error is delivered to the
                // waiting continuation.
                resumeWithResult(Result.failure(error))
                return false
            }

            if (result == COROUTINE_SUSPENDED) return false
        }

        return if (!resume) {
            resumeWithResult(Result.success(subject))
            false
        } else {
            true
        }
    }

    fun resumeWithResult(result: Result<Any>) {
        if (continuationTop < 0) {
            throwIllegalState("No more continuations to resume")
        }

        val continuation = continuations[continuationTop]!!
        continuations[continuationTop--] = null // erase to prevent leaks

        if (result.isSuccess) {
            continuation.resumeWith(result)
        } else {
            val exception = result.exceptionOrNull()!!
            try {
                exception.cause
            } catch (ignored: Throwable) {
                // any failure while reading the cause is ignored
            }
            continuation.resumeWithException(exception)
        }
    }
}
