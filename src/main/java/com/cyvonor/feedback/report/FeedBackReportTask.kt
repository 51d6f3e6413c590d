/*
 * Pulls the log tasks the feedback server holds for a user and answers each one that is ready:
 * the logs of the task's time window and its files go out as a feedback through the config's
 * iFeedBack, then the task's new status is posted back (reported, or failed so a later pull
 * tries again). The server answers JSON with the tasks under "data".
 */
package com.cyvonor.feedback.report

import com.cyvonor.feedback.FeedBackConfig
import com.cyvonor.feedback.TAG_Feed
import com.cyvonor.feedback.impl.IFeedBackHttp
import com.cyvonor.feedback.impl.IFeedbackResult
import com.google.gson.Gson
import org.json.JSONObject
import tv.athena.klog.api.KLog

class FeedBackReportTask(val config: FeedBackConfig) {

    fun getServerReportTask(uid: Long) {
        val http = config.iFeedBackHttp ?: return
        val params = mapOf(
            "appId" to config.appId,
            "uid" to uid.toString(),
            "hdid" to config.hdid,
            "version" to config.version
        )
        http.post(UrlProvider.getMyLogTaskUrl(config.isTestEnv, config.connectServiceHost), params,
            object : IFeedBackHttp.ResponseCall {
                override fun onResponseSuccess(body: String) {
                    val tasks = try {
                        val data = JSONObject(body).optJSONArray("data")?.toString() ?: "[]"
                        Gson().fromJson(data, Array<ReportTask>::class.java).toList()
                    } catch (e: Exception) {
                        KLog.e(TAG_Feed, "[getServerReportTask] bad answer", e)
                        emptyList()
                    }
                    KLog.i(TAG_Feed) { "[getServerReportTask] tasks=${tasks.size}" }
                    tasks.filter { it.isReadyToReport() }.forEach { report(it) }
                }

                override fun onResponseError(code: Int, error: String) {
                    KLog.w(TAG_Feed, GetServerReportTaskErrorMessage(code, error))
                }
            })
    }

    private fun report(task: ReportTask) {
        config.iFeedBack.feedBackFile(
            config.appId, task.uid, task.taskId, config.isTestEnv, config.connectServiceHost,
            "#log#${task.taskName}#", ArrayList(), config.hdid, "", "", "",
            task.getFilePathList(),
            object : IFeedbackResult {
                override fun onFeedBackComplete() {
                    setReportTaskStatus(task, STATUS_REPORTED)
                }

                override fun onFeedBackFail(reason: Int) {
                    setReportTaskStatus(task, STATUS_FAILED)
                }

                override fun onFeedBackProgressChange(progress: Int) {}
            },
            task.logTimeStart, task.logTimeEnd
        )
    }

    fun setReportTaskStatus(task: ReportTask, status: Int) {
        val http = config.iFeedBackHttp ?: return
        val params = mapOf(
            "appId" to config.appId,
            "uid" to task.uid.toString(),
            "taskId" to task.taskId.toString(),
            "taskStatus" to status.toString()
        )
        http.post(UrlProvider.getSetMyLogTaskStatusUrl(config.isTestEnv, config.connectServiceHost), params,
            object : IFeedBackHttp.ResponseCall {
                override fun onResponseSuccess(body: String) {
                    KLog.i(TAG_Feed) { "[setReportTaskStatus] task=${task.taskId} status=$status" }
                }

                override fun onResponseError(code: Int, error: String) {
                    KLog.w(TAG_Feed, SetReportTaskStatusErrorMessage(code, error))
                }
            })
    }

    companion object {
        /** The task's logs were sent (not ready any more). */
        const val STATUS_REPORTED = 3

        /** Sending failed; the task stays ready for a later pull. */
        const val STATUS_FAILED = 4
    }
}
