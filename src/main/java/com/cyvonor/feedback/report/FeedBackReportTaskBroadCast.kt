/*
 * Listens on the protocol service for the feedback server's notices: data of the feedback
 * service type makes the report task pull the server's log tasks for the configured user.
 */
package com.cyvonor.feedback.report

import com.cyvonor.feedback.FeedBackConfig
import com.cyvonor.feedback.TAG_Feed
import com.cyvonor.feedback.yyp.FeedBackProtocolProcessor
import com.cyvonor.feedback.yyp.OnDateReceiveListener
import tv.athena.klog.api.KLog

object FeedBackReportTaskBroadCast {

    fun registerReportTaskBroadCast(config: FeedBackConfig) {
        FeedBackProtocolProcessor.subscribe(object : OnDateReceiveListener {
            override val serviceAppId = FeedBackReportTaskHydraBroadCast.FEEDBACK_SVC_TYPE

            override fun onDateReceive(svcType: Int, data: ByteArray?) {
                KLog.i(TAG_Feed) { "[onDateReceive] pull tasks of ${config.uid}" }
                FeedBackReportTask(config).getServerReportTask(config.uid)
            }
        })
    }
}
