/*
 * Coordinates a log-upload feedback request across the app's processes. init registers one
 * receiver for the three flush broadcasts, guarded by the shared LogFlushState.flushing flag.
 * sendNewLogUploadFeedback replaces LogFlushState.logFlusher with a new LogFlushTask and runs it.
 * The setters store settings in companion fields and keep the old value when the input is out of
 * range. init has to run first, because LogFlushTask.execute only asks other processes to flush
 * while flushing is true.
 */
package tv.athena.feedback.hide

import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.text.TextUtils

import tv.athena.annotation.ServiceRegister
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.IFeedbackService
import tv.athena.feedback.hide.logflush.FEEDBACK_END_FLUSH_LOG_ACTION
import tv.athena.feedback.hide.logflush.FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION
import tv.athena.feedback.hide.logflush.FEEDBACK_START_FLUSH_LOG_ACTION
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver
import tv.athena.feedback.hide.logflush.LOG_FLUSH_TASK_TAG
import tv.athena.feedback.hide.logflush.LogFlushTask
import tv.athena.klog.api.KLog

import unnamed.LogFlushState

@ServiceRegister(serviceInterface = IFeedbackService::class)
class FeedbackService : IFeedbackService {
    override fun init(application: Application) {
        // The flag makes registration happen once per process, so a repeated init adds no second
        // receiver and each broadcast is handled once.
        if (!LogFlushState.flushing) {
            LogFlushState.flushing = true
            val filter = IntentFilter()
            filter.addAction(FEEDBACK_START_FLUSH_LOG_ACTION)
            filter.addAction(FEEDBACK_RESPONSE_START_FLUSH_LOG_ACTION)
            filter.addAction(FEEDBACK_END_FLUSH_LOG_ACTION)
            // From API 33 the receiver is registered as not exported, so other apps cannot deliver
            // these actions to it.
            if (Build.VERSION.SDK_INT >= 33) {
                application.registerReceiver(FeedbackEventBroadcastreceiver(), filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                application.registerReceiver(FeedbackEventBroadcastreceiver(), filter)
            }
        }
    }

    override fun sendNewLogUploadFeedback(feedbackData: FeedbackData) {
        KLog.i(TAG, "version: $INNER_VERSION")
        // The older task is not cancelled. Its pending runnables still fire, but packAndUploadLogs
        // does nothing once its taskId no longer matches the current logFlusher.
        if (null != LogFlushState.logFlusher) {
            KLog.d(LOG_FLUSH_TASK_TAG, "currentLogFlushTask id ${LogFlushState.logFlusher?.taskId} is abandoned")
        }
        LogFlushState.logFlusher = LogFlushTask(feedbackData)
        LogFlushState.logFlusher?.execute()
    }

    override fun setHttpClient(httpClient: Any) {
        FeedbackService.sHttpClient = httpClient
    }

    override fun setFeedBackMajorPercent(percent: Float) {
        // Both bounds are exclusive: 0.5 is stored, while 0 or 1.0 leaves the current value (0.2
        // by default).
        if (percent > 0f && percent < 1f) {
            FeedbackService.feedBackMajorPercent = percent
        }
    }

    override fun setFeedbackZipMaxSize(size: Float) {
        // Zero or a negative size is ignored and the previous limit stays.
        if (size > 0f) {
            FeedbackService.feedBackZipMaxSize = size
        }
    }

    override fun setFeedBackPackageName(pkg: String) {
        // An empty name is ignored, so the previous value (initially "") stays.
        if (!TextUtils.isEmpty(pkg)) {
            feedBackReportPkg = pkg
        }
    }

    companion object {
        private const val TAG = "feedback_FeedbackService"
        private const val INNER_VERSION = "1.3.45_report_api"

        var feedBackMajorPercent = 0.2f
        var feedBackZipMaxSize = 50f
        var feedBackReportPkg: String = ""
        var sHttpClient: Any? = null
    }
}
