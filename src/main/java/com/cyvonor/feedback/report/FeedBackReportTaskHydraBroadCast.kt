/*
 * Listens on the service channel for the feedback server's notices: a message of the feedback
 * service type makes the report task pull the server's log tasks for the configured user.
 */
package com.cyvonor.feedback.report

import com.cyvonor.feedback.FeedBackConfig
import com.cyvonor.feedback.TAG_Feed
import com.hydra.Hydra
import com.hydra.Message
import tv.athena.klog.api.KLog

object FeedBackReportTaskHydraBroadCast {
    /** Service type the feedback server sends its task notices on. */
    const val FEEDBACK_SVC_TYPE = 0x5a1

    fun registerReportTaskBroadCast(config: FeedBackConfig) {
        Hydra.addListener(ReportTaskHydraListener(FEEDBACK_SVC_TYPE, config))
    }

    fun recvHydraData(serverAppId: Int, appId: Int, message: Message?, config: FeedBackConfig) {
        if (appId != serverAppId || message == null) return
        KLog.i(TAG_Feed) { "[recvHydraData] pull tasks of ${config.uid}" }
        FeedBackReportTask(config).getServerReportTask(config.uid)
    }
}
