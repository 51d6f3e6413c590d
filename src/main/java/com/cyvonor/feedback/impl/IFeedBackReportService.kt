/*
 * Sets out the feedback report service: setup from a Context and FeedBackConfig, registering
 * listeners for task broadcasts, pulling report tasks from the server for a uid, and sending
 * feedback with attachments and a log window. The binder below is how an instance is obtained, and
 * every request for one builds a new FeedBackReportService.
 */
package com.cyvonor.feedback.impl

import android.content.Context
import com.cyvonor.feedback.FeedBackConfig
import com.cyvonor.feedback.FeedBackReportService
import unnamed.AxisPointBuilder

interface IFeedBackReportService {

    // 反馈报障服务注册
    fun registerTaskBroadCast()

    /**
     * Registers for task broadcasts carried over Hydra, beside the registration declared above.
     */
    fun registerTaskHydraBroadCast()

    /**
     * The callback passed here receives results for feedback that was pulled as a task.
     */
    fun setPullFeedbackListener(feedBackResult: IFeedbackResult)
    // 获取服务端拉去任务
    fun getServerReportTask(uid: Long)
    // 设置反馈状态监听
    fun setFeedbackListener(uid: Long)
    // 初始化
    fun init(application: Context, config: FeedBackConfig)
    // 反馈文件服务
    fun feedBackFile(
        uid: Long,
        taskId: Long = 0,
        issueType: String,
        feedbackMsg: String,
        customTime: String = "",
        photoPathList: List<String> = ArrayList(),
        guid: String,
        contact:String,
        marketChannel:String,
        yyno:String,
        filePath: List<String>? = null,
        logTimeStart: Long,
        logTimeEnd: Long,
        feedBackResult: IFeedbackResult
    )
}

// Binder looked up by its binary name, which provides the service implementation
class `IFeedBackReportService$$AxisBinder` : AxisPointBuilder<IFeedBackReportService> {
    override fun buildAxisPoint(c: Class<IFeedBackReportService>): IFeedBackReportService {
        // A new instance is built on every call and the class argument is not read, so nothing is
        // cached here.
        return FeedBackReportService()
    }
}
