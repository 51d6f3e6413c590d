/*
 * Listens for feedback submission status and reports the time elapsed since startTime. startTime
 * must come from SystemClock.elapsedRealtime for the difference to mean anything.
 */
package unnamed

import android.os.SystemClock
import android.widget.Toast
import tv.athena.feedback.api.FeedbackData
import tv.athena.klog.api.KLog
import com.yy.yycampro.R

class FeedbackReporter(private val startTime: Long) : FeedbackData.FeedbackStatusListener {

    override fun onProgressChange(progress: Int) {
    }

    override fun onComplete() {
        KLog.i("FeedbackUtil", "report onComplete")
        // Success is recorded with result code "0" and also shown to the user as a toast.
        MetricsReportUtils.reportReturnCode(8, "feed/submit/result", SystemClock.elapsedRealtime() - startTime, "0", null)
        Toast.makeText(AppContext.get(), R.string.camera_report_ui_toast_complete, Toast.LENGTH_SHORT).show()
    }

    override fun onFailure(reason: FeedbackData.FeedbackStatusListener.FailReason, errcode: Int) {
        KLog.i("FeedbackUtil", "report onFailure ${reason.name}")
        // An errcode of 0 is reported as "-1" in the code argument, while the errorCode entry
        // keeps the raw 0.
        val errorCodeStr = if (errcode != 0) errcode.toString() else "-1"
        MetricsReportUtils.reportReturnCode(
            SystemClock.elapsedRealtime() - startTime, "feed/submit/result", errorCodeStr,
            hashMapOf("errorDomain" to reason.name, "errorCode" to errcode.toString())
        )
    }

}
