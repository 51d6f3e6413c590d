/*
 * Process-wide mutable holder for the current log flush task and a flushing flag.
 */
package unnamed

import tv.athena.feedback.hide.logflush.LogFlushTask

internal object LogFlushState {
    var logFlusher: LogFlushTask? = null

    var flushing = false
}
