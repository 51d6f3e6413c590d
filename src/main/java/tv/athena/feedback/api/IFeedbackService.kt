/*
 * Declares the log-feedback service: an app passes its Application to init, may set the HTTP
 * client, major-log share, zip size limit and package name, and submits feedbacks for log upload.
 */
package tv.athena.feedback.api

import android.app.Application

/**
 * 日志反馈服务：收集日志并随反馈上传
 */
interface IFeedbackService {
    fun init(application: Application)

    fun sendNewLogUploadFeedback(feedbackData: FeedbackData)

    fun setHttpClient(httpClient: Any)

    fun setFeedBackMajorPercent(percent: Float)

    fun setFeedbackZipMaxSize(size: Float)

    fun setFeedBackPackageName(pkg: String)
}
