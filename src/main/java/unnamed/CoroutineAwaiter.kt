package unnamed

import java.util.concurrent.CompletionStage
import kotlinx.coroutines.future.await

/** Suspends until a future completes and gives its value, or throws its failure. */
object CoroutineAwaiter {
    suspend fun <T> await(future: CompletionStage<T>): T = future.await()
}
