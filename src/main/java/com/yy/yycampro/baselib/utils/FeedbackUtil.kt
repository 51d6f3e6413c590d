/*
 * Sets up the shared feedback services and sends user feedback through them. init
 * initializes the feedback service with the app context and caps the attachment zip size. It then
 * builds a FeedBackConfig from the app id, the logged-in uid and the device hdid, and initializes
 * the report service with that config. submitFeedback reads uid and hdid again at send time, bundles
 * the message, contact and image URIs into FeedbackData, and hands it to the feedback service.
 * Every service lookup is null-safe, so a missing service just skips its step.
 */
package com.yy.yycampro.baselib.utils

import android.net.Uri
import android.os.SystemClock
import com.cyvonor.feedback.FeedBackConfig
import com.cyvonor.feedback.FeedBackHttpImpl
import com.cyvonor.feedback.impl.IFeedBackReportService
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.yycampro.baselib.api.login.ILoginService
import kotlinx.coroutines.launch
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.IFeedbackService
import tv.athena.klog.api.KLog
import unnamed.AppConfigs
import unnamed.AppContextHolder
import unnamed.AppMetadataUtil
import unnamed.AxisCenter
import unnamed.CoroutineScopes
import unnamed.FeedbackReporter
import unnamed.ServiceAccessor

object FeedbackUtil {
    fun init() {
        // 初始化公版反馈
        AxisCenter.lookup.getService(IFeedbackService::class.java)?.init(AppContextHolder.application)
        //设置附件压缩包大小最大值
        AxisCenter.lookup.getService(IFeedbackService::class.java)?.setFeedbackZipMaxSize(10f)

        KLog.i("FeedbackUtil", "initFeedback: uid=${ServiceAccessor.loginService?.getUid()}")

        val appid = AppConfigs.lazyConfig.value.config.appId()
        // Without a login service the uid is 0, and a missing hdid becomes "0". Both values are
        // fixed into the config at this moment.
        val uid = ServiceAccessor.loginService?.getUid() ?: 0L
        val hdid = HiidoSDK.instance().getHdidSync(AppContextHolder.appContext) ?: "0"
        val config = FeedBackConfig(
            false,
            appid,
            uid,
            "test",
            hdid,
            "imobfeedback.example",
            FeedBackHttpImpl()
        )

        // Order matters here: the service is initialized with the config first, then server tasks
        // are fetched for the uid captured in that config, and only then is the broadcast
        // registered.
        AxisCenter.lookup.getService(IFeedBackReportService::class.java)?.apply {
            KLog.i("FeedbackUtil", "initFeedback: init IFeedBackReportService")
            init(AppContextHolder.appContext, config)
            getServerReportTask(config.uid)
            registerTaskHydraBroadCast()
        }

        CoroutineScopes.defaultScope.launch { }
    }

    /**
     * 使用公版反馈
     */
    fun submitFeedback(msg: String, contact: String, imgs: List<Uri>) {
        // getOrNull(0) logs null instead of throwing when imgs is empty.
        KLog.i("FeedbackUtil", "report:imgs=${imgs.size}, msg:$msg, img=${imgs.getOrNull(0)}")
        // Unlike init there is no "0" fallback, so a null hdid goes straight to setGuid
        // and setHDid.
        val hdid = HiidoSDK.instance().getHdidSync(AppContextHolder.appContext)
        // uid stays 0 when ILoginService is not found.
        var uid = 0L
        AxisCenter.lookup.getService(ILoginService::class.java)?.also { service ->
            uid = service.getUid()
        }
        // elapsedRealtime is monotonic, so FeedbackReporter can time the upload without being
        // thrown off by changes to the wall clock.
        val startUploadTime = SystemClock.elapsedRealtime()

        // The same uid is sent both as a number and as the YY id string, for example 12345 and
        // "12345".
        val feedbackData = FeedbackData.Builder(
            AppConfigs.lazyConfig.value.config.appId(),
            uid,
            msg, // 需要填充反馈内容
        ).setUploadUrl("https://imobfeedback.example/userFeedbackSec")
            .setGuid(hdid)
            .setMarketChannel(AppMetadataUtil.marketChannel)
            .setContactInfo(contact) // 需要填充联系方式
            .setFeedbackStatusListener(FeedbackReporter(startUploadTime))
            .setIsTest(false)
            .setUriPathlist(imgs).setHDid(hdid).setYYId(uid.toString()).create()

        AxisCenter.lookup.getService(IFeedbackService::class.java)?.sendNewLogUploadFeedback(feedbackData)
    }
}
