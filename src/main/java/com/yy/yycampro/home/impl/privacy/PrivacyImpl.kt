/*
 * Tracks whether the user has agreed to the privacy policy and, once they have, starts the SDKs
 * and services that must wait for that agreement. Agreement lives in a nullable state flow that
 * starts unset and is filled either from preferences on the first check or by setPrivacyAgree;
 * getPrivacyFlow exposes it read-only. doAfterPrivacyAgree runs the post-consent startup in order:
 * it flags consent to the privacy and statistics SDKs, enables analytics, starts the login and
 * person services and builds the metrics handler once. It then launches IO work that subscribes
 * UidCameraCollector to the login uid flow, plus delayed main-thread initialisation.
 */
package com.yy.yycampro.home.impl.privacy

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.handler.MetricsHandler
import com.yy.sdk.crashreport.ReportUtils
import com.yy.sec.yyprivacysdk.PrvDataManager
import com.yy.yycampro.baselib.api.analytics.IAnalyticsService
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.api.person.IPersonService
import com.yy.yycampro.baselib.api.privacy.IPrivacyService
import com.yy.yycampro.baselib.api.push.IPushService
import com.yy.yycampro.baselib.api.vip.IVipService
import com.yy.yycampro.baselib.api.worldcup.IWorldCupMaterialService
import com.yy.yycampro.baselib.framework.webview.WebViewUtils
import com.yy.yycampro.baselib.utils.FeedbackUtil
import com.yy.yycampro.baselib.utils.publessconfig.PublessConfigUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.AppConfigs
import unnamed.AppContextHolder
import unnamed.AxisCenter
import unnamed.CommonPrefs
import unnamed.CoroutineScopes
import unnamed.LogUtil
import unnamed.MetricsReportUtils
import unnamed.ServiceAccessor
import unnamed.VersionUtils

@ServiceRegister(serviceInterface = IPrivacyService::class)
class PrivacyImpl : IPrivacyService {
    /**
     * Null means agreement is not yet known, and checkPrivacyAgree falls back to preferences while
     * it stays null. Emits go through ioScope, so a value set here may not be visible to an
     * immediately following check.
     */
    private val mAgreeState = MutableStateFlow<Boolean?>(null)

    override fun initPrivacySdk() {
        TODO("Not yet implemented")
    }

    override fun checkPrivacyAgree(): Boolean {
        // Once the flow holds a value it overrides preferences, including a false set by
        // setPrivacyAgree(false) while preferences still hold true.
        mAgreeState.value?.let { return it }
        val ins = CommonPrefs.getInstance()
        val res = ins?.getBoolean(SP_YC_PRIVACY, false) ?: false
        LogUtil.logWithFlag("get agree from sp: ", TAG, res)
        // Only a stored true is pushed into the flow. A false result leaves the flow null, so
        // later calls read preferences again.
        if (res) {
            CoroutineScopes.ioScope.launch { mAgreeState.emit(res) }
        }
        return res
    }

    override fun setPrivacyAgree(value: Boolean) {
        LogUtil.logWithFlag("set agree : ", TAG, value)
        // Only true is persisted; false changes in-memory state alone, so after a restart
        // checkPrivacyAgree returns whatever was stored earlier.
        if (value) {
            CommonPrefs.getInstance()?.putBoolean(SP_YC_PRIVACY, true)
        }
        CoroutineScopes.ioScope.launch {
            mAgreeState.emit(value)
        }
    }

    /**
     * 在用户同意协议后调用
     */
    override fun doAfterPrivacyAgree() {
        KLog.i(TAG, "agree privacy")
        // Consent is flagged to the privacy SDK before the statistics device id is read and passed
        // to crash reporting below.
        PrvDataManager.setAgreePolicy(true)
        //set upload param
        ReportUtils.setGUid(
            HiidoSDK.instance().getHdid(
                unnamed.AppContextHolder.getAppContext()
            )
        )
        HiidoSDK.instance().setUserAgreed(true)
        HiidoSDK.instance().appRun()

        //enable analytics collection
        AxisCenter.getService(IAnalyticsService::class.java)
            ?.setAnalyticsCollectionEnabled(true)

        // The login service is initialised first so that the saved-uid check and autoLogin in the
        // next block run against an initialised service.
        AxisCenter.getService(ILoginService::class.java)
            ?.init(AppContextHolder.application, AppContextHolder.appTag)

        AxisCenter.getService(ILoginService::class.java)?.apply {
            if (haveSavedUid()) autoLogin()
        }
        AxisCenter.getService(IPushService::class.java)?.init(AppContextHolder.application)

        AxisCenter.getService(IPersonService::class.java)?.initUpdate()

        //init metrics
        if (MetricsReportUtils.metricsHandler == null) {
            // The null check above makes this setup run at most once per process, even if
            // doAfterPrivacyAgree is called again.
            val context = HiidoSDK.instance().context
            val options = HiidoSDK.instance().options
            // For example, version name 1.2.0 and code 120 give 1.2.0_120, which is used both as
            // the handler version and as the default tag.
            val version = VersionUtils.getVersionName(AppContextHolder.getAppContext()) + "_" +
                    VersionUtils.getVersionCode(AppContextHolder.getAppContext())
            MetricsReportUtils.defaultTag = version
            MetricsReportUtils.metricsHandler = MetricsHandler(
                context,
                AppConfigs.instance.appKey,
                version,
                options.defaultMetricsExpire
            ).also {
                it.addMetricsWorker("DEFAULT_METRICS", 60 * 1L)
            }
            KLog.i(
                "MetricsReportUtils",
                "initMetricsHandler expire - ${options.defaultMetricsExpire}; " +
                        "appKey - ${AppConfigs.instance.appKey} ; version - ${MetricsReportUtils.defaultTag}"
            )
            // The session-start report is sent only on the call that created the handler.
            MetricsReportUtils.reportReturnCodeWithDefaults(
                6, "apps/session/start", 0L, null, hashMapOf(
                    "appVersion" to VersionUtils.getVersionName(AppContextHolder.getAppContext()),
                    "appBuild" to VersionUtils.getVersionCode(AppContextHolder.getAppContext()).toString()
                )
            )
        }

        // The force-update check runs only if an activity is currently tracked; otherwise it is
        // skipped.
        ActivityTracker.currentActivity?.let {
            AxisCenter.getService(IPersonService::class.java)?.checkForceUpdate(it)
        }
        // collect on uidFlow suspends for as long as the flow stays active, so it must stay last
        // in this coroutine. If the login service is missing, the collection is skipped.
        CoroutineScopes.ioScope.launch {
            checkGoogleUpdate()
            WebViewUtils.initConfig()
            ServiceAccessor.getLoginService()?.getUidFlow()?.collect(UidCameraCollector.instance)
        }

        // VIP, material and feedback initialisation waits two seconds on the main scope and runs
        // independently of the IO coroutine above.
        CoroutineScopes.mainScope.launch {
            delay(2000)
            AxisCenter.getService(IVipService::class.java)?.init()
            AxisCenter.getService(IWorldCupMaterialService::class.java)?.init()

            FeedbackUtil.init()
        }
    }

    override fun getPrivacyFlow(): StateFlow<Boolean?> = mAgreeState.asStateFlow()

    /**
     * The remote config's force-update section reaches ForceUpdateCollector on the main scope,
     * which shows the exit dialog when the configured minimum version is newer.
     */
    private fun checkGoogleUpdate() {
        CoroutineScopes.mainScope.launch {
            PublessConfigUtils.forceUpdateFlow.filterNotNull().collect(ForceUpdateCollector.instance)
        }
    }

    companion object {
        /**
         * Preference key for the persisted agreement; only true is ever written under it.
         */
        private const val SP_YC_PRIVACY = "SP_YC_PRIVACY"
        internal const val TAG = "PrivacyImpl"
    }
}
