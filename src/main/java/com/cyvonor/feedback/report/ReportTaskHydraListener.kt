/*
 * Hydra listener that logs each received or response message and hands it, together with the
 * stored serverAppId and config, to FeedBackReportTaskHydraBroadCast.recvHydraData. The DigitGroup
 * overload only logs and never forwards its message.
 */
package com.cyvonor.feedback.report

import com.cyvonor.feedback.FeedBackConfig
import com.hydra.DigitGroup
import com.hydra.Hydra
import com.hydra.Message
import tv.athena.klog.api.KLog

/**
 * @Description 本地生成的 Lambda
 */
final class ReportTaskHydraListener(private val serverAppId: Int, private val config: FeedBackConfig) : Hydra.Listener {
    public override fun onRecv(tag: String?, appId: Int, message: Message?) : Unit {
        // The safe calls make the logged size print as null when the message, body or data is
        // missing.
        KLog.i("feedback_FeedBackReportService") {
            "[onRecv] serverId=" + serverAppId + " , serverAppId=" + appId + " , size=" + message?.getBody()?.getData()?.size;
        }
        // Both the serverAppId fixed at construction and the incoming appId are passed on, and the
        // message may still be null here.
        FeedBackReportTaskHydraBroadCast.recvHydraData(serverAppId, appId, message, config);
    }

    public override fun onResp(tag: String?, appId: Int, message: Message?) : Unit {
        KLog.i("feedback_FeedBackReportService") {
            "[onResp] serverId=" + serverAppId + " , serverAppId=" + appId + " , size=" + message?.getBody()?.getData()?.size;
        }
        // A response goes down exactly the same path as a received message.
        FeedBackReportTaskHydraBroadCast.recvHydraData(serverAppId, appId, message, config);
    }

    /**
     * This message is dropped, so only the two-argument callbacks reach recvHydraData.
     */
    override fun onRecv(tag: String?, appId: Int, digitGroup: DigitGroup?, message: Message?) : Unit {
        KLog.i("feedback_FeedBackReportService") {
            "[onRecv] serverId=" + serverAppId + " , serverAppId=" + appId + " , p3=p3";
        }
    }
}
