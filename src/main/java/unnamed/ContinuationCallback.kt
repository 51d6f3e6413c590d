/*
 * Adapts a value-or-error callback to a suspended coroutine.
 */
package unnamed

import kotlinx.coroutines.CancellableContinuation

/**
 * Resumes [continuation] with the delivered value or error. A value that is not
 * delivered, because of an error or cancellation, is handed to [releaser].
 */
internal class ContinuationCallback(
    val releaser: ValueReleaser,
    val continuation: CancellableContinuation<Any?>
) : Function2<Any?, Throwable?, Unit> {

    override fun invoke(value: Any?, error: Throwable?) {
        if (error != null) {
            // A value that arrives with an error is released first, since the continuation never
            // receives it.
            if (value != null) {
                releaser.invoke(value)
            }
            continuation.resumeWith(Result.failure(error))
        } else {
            // CallbackInvoker is the onCancellation handler, so it runs only if the continuation
            // is cancelled before this value is delivered.
            continuation.resume(value, CallbackInvoker(releaser, value))
        }
    }

}
