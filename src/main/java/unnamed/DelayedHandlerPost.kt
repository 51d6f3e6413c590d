/*
 * When run, reports through RetryReporter with the category and delayTime minus one, so 3 becomes
 * 2.
 */
package unnamed

class DelayedHandlerPost(private val category: String, private val delayTime: Int) : Runnable {
        override fun run() {
            RetryReporter.reportWithRetry(delayTime - 1, category)
        }
    }
