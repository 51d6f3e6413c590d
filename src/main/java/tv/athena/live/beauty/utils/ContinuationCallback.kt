package tv.athena.live.beauty.utils

import kotlinx.coroutines.CancellableContinuation

/**
 * Carries a suspended caller's continuation into a callback. Once the caller is cancelled the
 * continuation is dropped, so a late result finds null and is not delivered.
 */
class ContinuationCallback<T>(continuation: CancellableContinuation<T>) {
    @Volatile
    var continuation: CancellableContinuation<T>? = continuation
        private set

    init {
        continuation.invokeOnCancellation { this.continuation = null }
    }
}
