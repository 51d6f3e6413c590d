/*
 * Runs every given function even when earlier ones throw, then rethrows the first error with later
 * ones attached as suppressed.
 */
package unnamed

internal object InvokeAllHelper {

    fun invokeAll(
        vararg functions: () -> Any?,
    ) {
        var suppressed: Throwable? = null
        for (function in functions) {
            try {
                function()
            } catch (error: Throwable) {
                if (suppressed == null) {
                    suppressed = error
                } else if (error !== suppressed) {
                    suppressed.addSuppressed(error)
                }
            }
        }
        // Nothing is thrown until every function has run; with no functions or no failures, it
        // simply returns.
        if (suppressed != null) {
            throw suppressed
        }
    }
}
