/*
 * Process-wide state: whether a receiver is registered and the current log flush task.
 */
package tv.athena.feedback.hide

import tv.athena.feedback.hide.logflush.LogFlushTask

internal object FeedbackImpl {

    var receiverRegistered: Boolean=false

    var currentLogFlushTask: LogFlushTask? = null
}
