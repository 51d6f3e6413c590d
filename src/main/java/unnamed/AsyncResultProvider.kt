/*
 * Declares a type that exposes a single CompletableFuture<Unit?> for callers to wait on or chain
 * from.
 */
package unnamed

import java.util.concurrent.CompletableFuture

interface AsyncResultProvider {
    val result: CompletableFuture<Unit?>
}
