/*
 * Passes the results of feedback that was pulled as a server task to the listener set through
 * IFeedBackReportService.setPullFeedbackListener; nothing happens while none is set.
 */
package com.cyvonor.feedback

import com.cyvonor.feedback.impl.IFeedbackResult

enum class PullFeedbackHandleProxy {
    Instance;

    @Volatile
    private var listener: IFeedbackResult? = null

    fun setPullFeedbackListener(feedBackResult: IFeedbackResult) {
        listener = feedBackResult
    }

    fun onFeedBackComplete() {
        listener?.onFeedBackComplete()
    }

    fun onFeedBackFail(reason: Int) {
        listener?.onFeedBackFail(reason)
    }

    fun onFeedBackProgressChange(progress: Int) {
        listener?.onFeedBackProgressChange(progress)
    }
}
