/*
 * Collects the feedback inputs into a FeedbackData and hands it to the registered IFeedbackService
 * for upload. Attached file paths are first filtered down to files that exist. The status listener
 * built here relays completion, failure and progress both to the caller's IFeedbackResult and to
 * PullFeedbackHandleProxy, always in that order. If no IFeedbackService is registered, nothing is
 * sent and no callback ever fires.
 */
package com.cyvonor.feedback

import com.cyvonor.feedback.impl.IFeedBack
import com.cyvonor.feedback.impl.IFeedbackResult
import java.io.File
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.IFeedbackService
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.LogUtil

class FeedBackImpl : IFeedBack {

    /**
     * Returns only the paths that exist on disk, logging each missing one, and a null list yields
     * an empty list. If anything throws, the log service's file log list is used instead, or an
     * empty list when that service is absent.
     */
    private fun getFilePathList(filePaths: List<String>?) = try {
        val list = mutableListOf<File>()
        filePaths?.forEach { path ->
            val file = File(path)
            if (file.exists()) {
                list.add(file)
            } else {
                KLog.w(TAG_Feed, "[getFilePathList] file is not exist , path=${file.absolutePath}")
            }
        }
        list
    } catch (e: Exception) {
        e.printStackTrace()
        KLog.w(TAG_Feed, "[getFilePathList] error error, $Unit")
        AxisCenter.getServiceUnique(ILogService::class.java)?.fileLogList()?.toMutableList() ?: mutableListOf()
    }

    override fun feedBackFile(
        appId: String,
        uid: Long,
        taskId: Long,
        isTest: Boolean,
        connectServiceHost: String?,
        feedbackMsg: String,
        photoPathList: List<String>,
        guid: String,
        contact: String,
        marketChannel: String,
        yyno: String,
        filePathList: List<String>?,
        feedBackResult: IFeedbackResult,
        logTimeStart: Long,
        logTimeEnd: Long
    ) {
        val fileList = getFilePathList(filePathList)
        val feedBackData =
            FeedbackData.Builder(appId, uid, feedbackMsg)
                .setImagePathlist(photoPathList) //图片列表
                .setGuid(guid)
                .setContactInfo(contact) //传入的联系方式
                .setMarketChannel(marketChannel) //渠道号
                .setYYId(yyno)
                .setExternPathlist(fileList)
                .setTaskId(taskId.toString())
                .setIsTest(isTest)
                .setLogTimeStart(logTimeStart)
                .setLogTimeEnd(logTimeEnd)
                .setFeedbackStatusListener(object : FeedbackData.FeedbackStatusListener {
                    override fun onComplete() {
                        KLog.i(TAG_Feed, "feedBack onComplete ")
                        feedBackResult.onFeedBackComplete()
                        PullFeedbackHandleProxy.Instance.onFeedBackComplete()
                    }

                    override fun onFailure(failReason: FeedbackData.FeedbackStatusListener.FailReason, errorCode: Int) {
                        // UploadFail maps to 1 and every other reason to 2; errorCode is not
                        // passed on.
                        val reason =
                            if (failReason == FeedbackData.FeedbackStatusListener.FailReason.UploadFail) 1 else 2
                        LogUtil.logFailReason(reason, "feedBack onFailure , reason=", TAG_Feed)
                        feedBackResult.onFeedBackFail(reason)
                        PullFeedbackHandleProxy.Instance.onFeedBackFail(reason)
                    }

                    // Progress values are forwarded as received, with no range check.
                    override fun onProgressChange(progress: Int) {
                        feedBackResult.onFeedBackProgressChange(progress)
                        PullFeedbackHandleProxy.Instance.onFeedBackProgressChange(progress)
                    }
                })
                .create()
        AxisCenter.getServiceUnique(IFeedbackService::class.java)?.sendNewLogUploadFeedback(feedBackData)
    }
}
