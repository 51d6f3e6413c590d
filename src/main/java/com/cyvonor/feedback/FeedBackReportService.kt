/*
 * Acts as the entry point of the feedback module, registered as the IFeedBackReportService
 * implementation. init must run first: it stores the config inside a FeedBackReportTask, and every
 * later method reads that task. Before init, feedBackFile, getServerReportTask and both broadcast
 * registrations do nothing. feedBackFile packs issue type, message and time into one string and
 * delegates the upload to the config's iFeedBack, while setFeedbackListener lets a push message
 * trigger getServerReportTask.
 */
package com.cyvonor.feedback

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.cyvonor.feedback.impl.IFeedBackReportService
import com.cyvonor.feedback.impl.IFeedbackResult
import com.cyvonor.feedback.report.FeedBackReportTask
import com.cyvonor.feedback.report.FeedBackReportTaskBroadCast
import com.cyvonor.feedback.report.FeedBackReportTaskHydraBroadCast
import com.yy.pushext.FeedbackHandleProxy
import com.yy.pushext.IFeedbackListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tv.athena.annotation.ServiceRegister
import tv.athena.feedback.api.IFeedbackService
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.ContextHolder
import unnamed.DateFormatCache

@ServiceRegister(IFeedBackReportService::class)
class FeedBackReportService : IFeedBackReportService {
    /** 问题反馈task */
    private var reportTask: FeedBackReportTask? = null
    /**
     * Read by the push listener when a message arrives, so the uid from the latest
     * setFeedbackListener call is the one used.
     */
    private var mUid: Long = 0
    private var appContext: Context? = null
    private val currentDataTime: String
        get() {
            val nowTime = Date()
            // Reuses the formatter held by DateFormatCache.formats. Only when none is held yet
            // does it build a yyyy-MM-dd HH:mm:ss formatter in the default locale and store it
            // there.
            val sdf = DateFormatCache.formats.get() ?: run {
                val sdf =
                    SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss",
                        Locale.getDefault()
                    )
                DateFormatCache.formats.set(sdf)
                sdf
            }
            return sdf.format(nowTime)
        }

    override fun init(application: Context, config: FeedBackConfig) {
        appContext = application
        // A default HTTP implementation is filled in only when the caller supplied none. The
        // config is changed in place before the task captures it.
        if (config.iFeedBackHttp == null) {
            config.iFeedBackHttp = FeedBackHttpImpl()
        }
        reportTask = FeedBackReportTask(config)
        KLog.i(TAG_Feed) { "[init] config ${config}" }
        // The feedback service is initialised with ContextHolder's context cast to Application,
        // not with the passed context.
        AxisCenter.getServiceUnique(IFeedbackService::class.java)?.init(ContextHolder.getAppContext() as Application)
    }

    override fun setFeedbackListener(uid: Long) {
        mUid = uid
        KLog.w(TAG_Feed) { "setFeedbackListener-uid$mUid" }
        FeedbackHandleProxy.Instance.setFeedbackListener(object : IFeedbackListener {
            override fun onFeedbackMsg(feedbackMsg: String?) {
                KLog.w(TAG_Feed) { "[onFeedbackMsg] feedbackMsg $feedbackMsg" }
                // Only the exact message feedbackLog triggers a pull of the server report task;
                // anything else is only logged.
                if (!TextUtils.isEmpty(feedbackMsg) && TextUtils.equals("feedbackLog", feedbackMsg)) {
                    getServerReportTask(mUid)
                }
            }
        })
    }

    override fun getServerReportTask(uid: Long) {
        KLog.i(TAG_Feed) { "getServerReportTask ${uid}" }
        reportTask?.getServerReportTask(uid)
    }

    override fun feedBackFile(
        uid: Long,
        taskId: Long,
        issueType: String,
        feedbackMsg: String,
        customTime: String,
        photoPathList: List<String>,
        guid: String,
        contact: String,
        marketChannel: String,
        yyno: String,
        filePath: List<String>?,
        logTimeStart: Long,
        logTimeEnd: Long,
        feedBackResult: IFeedbackResult,

    ) {
        // 还未初始化
        reportTask ?: kotlin.run {
            KLog.w(TAG_Feed) { "[feedBackFile] reportTask is null" }
            return
        }
        // An empty customTime means the current local time is used.
        val timeStr: String = if (customTime.isEmpty()) {
            currentDataTime
        } else {
            customTime
        }
        KLog.i(TAG_Feed) {
            "[feedBackFile] uid=$uid, taskId=$taskId, issueType=$issueType, feedbackMsg=$feedbackMsg, " +
                "time=$timeStr, photoPathList=$photoPathList, guid=$guid, marketChannel=$marketChannel, " +
                "yyno=$yyno, filePath=$filePath, logTimeStart=$logTimeStart, logTimeEnd=$logTimeEnd"
        }
        reportTask!!.config.apply {
            // The message sent has the form #issueType#feedbackMsg#time; for example, issueType
            // crash, feedbackMsg freeze and customTime t1 give #crash#freeze#t1.
            iFeedBack.feedBackFile(
                appId, uid, taskId, isTestEnv, connectServiceHost,
                "#$issueType#$feedbackMsg#$timeStr",
                photoPathList, guid, contact, marketChannel,
                yyno, filePath, feedBackResult,logTimeStart,logTimeEnd)
        }
    }

    override fun registerTaskBroadCast() {
        reportTask?.config?.let {
            FeedBackReportTaskBroadCast.registerReportTaskBroadCast(it)
        }
    }

    override fun registerTaskHydraBroadCast() {
        reportTask?.config?.let {
            FeedBackReportTaskHydraBroadCast.registerReportTaskBroadCast(it)
        }
    }

    override fun setPullFeedbackListener(feedBackResult: IFeedbackResult) {
        PullFeedbackHandleProxy.Instance.setPullFeedbackListener(feedBackResult)
    }
}
