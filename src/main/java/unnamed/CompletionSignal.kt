package unnamed

import java.util.concurrent.CompletableFuture

/** Completed once a participation has ended, so anything waiting on it goes on. */
class CompletionSignal {
    val future = CompletableFuture<Unit>()
}
