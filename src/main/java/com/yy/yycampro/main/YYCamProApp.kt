/*
 * Loads a native library when the app object is built, then sets up every process at start. It
 * first records the process identity in the shared holders, because later steps read
 * ContextHolder.isMainProcess. In every process it then configures logging, a WebView data folder
 * suffix and crash/ANR reporting. Only in the main process does it start analytics, the privacy
 * SDK, record-case, the JS manager, the engine, the channel listener, push pre-init and payment
 * observation. It ends by registering activity lifecycle tracking and a process lifecycle
 * observer.
 */
package com.yy.yycampro.main

import android.app.Application
import android.content.res.Configuration
import android.util.Log
import android.webkit.WebView
import androidx.lifecycle.ProcessLifecycleOwner
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.StatisOption
import com.yy.hiidostatis.config.ABNameDefine
import com.yy.sdk.crashreport.CrashReport
import com.yy.sec.yyprivacysdk.PrivacyControlConfig
import com.yy.sec.yyprivacysdk.PrvControlManager
import com.yy.sec.yyprivacysdk.PrvDataManager
import com.yy.yycampro.baselib.api.app.IRecordCaseService
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.api.push.IPushService
import com.yy.yycampro.baselib.framework.webview.WebViewInit
import com.yy.yycampro.baselib.utils.appinfo.YyCamActivityManagerObserver
import com.yy.yycampro.baselib.utils.pay.PaySdkManager
import com.yy.yycampro.home.impl.thunder.IThunderApi
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.klog.api.LogLevel
import unnamed.ActivityTracker
import unnamed.ActivityTrackerCallbacks
import unnamed.AppConfigs
import unnamed.AppContextHolder
import unnamed.AppMetadataUtil
import unnamed.AxisCenter
import unnamed.ContextHolder
import unnamed.EnvManager
import unnamed.HydraLogger
import unnamed.HydraServiceProxy
import unnamed.LogHelper
import unnamed.LogUtil
import unnamed.PrivacyCallback
import unnamed.SdkCallbackAdapter
import unnamed.SdkCrashCallback
import unnamed.VersionComparator
import unnamed.VersionUtils

/**
 * WebView data folder suffix for a secondary process: the part after the last ':' of its name,
 * for example "push" for "com.yy.yycampro:push".
 */
private fun String.e0(): String = substringAfterLast(':')

class YYCamProApp : Application() {
    init {
        // Runs when the instance is constructed, before onCreate, so the library is loaded in
        // every process of the app.
        System.loadLibrary("yyshellv2")
    }

    companion object {}

    override fun onConfigurationChanged(newConfig: Configuration) {
        Log.i("YYCamProApp", "onConfigurationChanged: " + newConfig.getLocales())
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        super.onCreate()
        KLog.i("EnvManager", "setIsOverseas: false")
        KLog.i("EnvManager", "setIsDebuggable: false")
        KLog.i("EnvManager", "setIsLocalBuild: false")

        val processName = getProcessName()
        val packageName = getPackageName()
        // True only when the process name equals the package name, so a secondary process named
        // like the package plus a suffix gets false.
        val mainProcess = packageName == processName
        // The holders are filled before any SDK setup, since the steps below read ContextHolder
        // fields.
        AppContextHolder.app = this
        unnamed.AppGlobals.appContext = this
        AppContextHolder.appTag = "2.5.1"
        ContextHolder.context = this
        ContextHolder.packageName = packageName
        ContextHolder.processName = processName
        ContextHolder.debugFlag = false
        ContextHolder.isMainProcess = mainProcess
        ContextHolder.context = this
        val isMainProcess = getPackageName() == Application.getProcessName()

        //日志初始化
        (AxisCenter.serviceLookup.getService(ILogService::class.java))?.let {
            // Log settings are applied only when both the log service and its config are
            // available; otherwise logging keeps its defaults and no error is raised.
            it.config()?.let {
                it.publicKey("9f7af9d4f8e9210e5e9be21a56b8b4c7372612caeb494ba6abe9d58e4df816f448aa950ce3de9584d3592b8acafe2eeb8b63df9b1fd2df16eff80f08c38c0e3b")
                it.logLevel(LogLevel.LEVEL_INFO)
                it.logCacheMaxSiz(100L * 1024 * 1024) //100M
                it.singleLogMaxSize(4 * 1024 * 1024) //4M
                it.processTag("yycampro")
                it.apply()
            }
        }

        LogUtil.logDebug("initWebViewDataDirectory: processName= ", processName, "SdkInitUtils")
        // Android needs a separate WebView data folder for each process that uses WebView, so only
        // secondary processes get a suffix and the main process keeps the default folder.
        if (!ContextHolder.isMainProcess) { // 非主进程设置 WebView 数据目录后缀
            // A null or blank process name falls back to the fixed suffix "other"; otherwise the
            // suffix is derived from the name by e0.
            val suffix = if (processName.isNullOrBlank()) {
                "other"
            } else {
                processName.e0()
            }
            LogHelper.logInfo("initWebViewDataDirectory: processName= ", processName, ", suffix= ", suffix, "SdkInitUtils")
            try {
                // This call must come before WebView is first used in the process, and it throws
                // IllegalStateException if WebView is already set up; the catch keeps startup
                // going in that case.
                WebView.setDataDirectorySuffix(suffix)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Fetched synchronously so the id is ready to serve as the crash report GUID below.
        val hdid = HiidoSDK.instance().getHdidSync(this)
        //初始化崩溃上报
        val builder = CrashReport.CrashReportBuilder()
        builder.setContext(this)
        builder.setAppId(AppConfigs.getConfig().appId())
        builder.setAppMarket(AppMetadataUtil.getMarketChannel())
        builder.setGUid(hdid)
        CrashReport.init(builder)
        //开启 anr 探测
        CrashReport.startANRDetecting(this)
        //设置anr监听器
        CrashReport.setANRListener(SdkCallbackAdapter(6))
        //设置anr阈值
        CrashReport.startANRDetecting(this, 60L)
        // Falls back to 0 when the login service lookup yields null.
        CrashReport.setUid((AxisCenter.serviceLookup.getService(ILoginService::class.java))?.getUid() ?: 0L)
        // These fixed build values are attached to crash reports as extra key-value info.
        val extInfo = mutableMapOf<String, String>().apply {
            put("build", "20261127-1731-rafbac34541b7ffed5722a31f5a3965e9be256baf")
            put("branch", "2.5.1")
            put("isLocalBuild", false.toString())
            put("isDebug", "false")
            put("version_code", "1731")
            put("version_name", "2.5.1")
        }
        CrashReport.addExtInfo(extInfo)
        //设置crash callback
        CrashReport.setCrashCallback(SdkCrashCallback())
        LogUtil.logInfo(StringBuilder("initCrashReport: hdid="), hdid, "SdkInitUtils")

        // Everything in this block runs only in the main process, so analytics, privacy and the
        // other SDKs are not started again in each secondary process.
        if (isMainProcess) {
            //初始化hiido
            val options = HiidoSDK.instance().options
            EnvManager.isHiidoTestEnv()
            KLog.i("SdkInitUtils", "initHiido: isHiidoTestEnv= false, testServer= ${options.testServer}")
            options.setActLogEnable(true).setLogOn(true).setOutputDebugLog(true)
            options.setUseOaid(false)
            options.setWaitGrant(true)
            val option = StatisOption(
                AppConfigs.getConfig().tag(),
                AppConfigs.getConfig().hiidoAppKey(),
                AppMetadataUtil.getMarketChannel(),
                "2.5.1"
            )
            ABNameDefine.NEW_PACKER_MODULE.setDefaultValue(2) //2使用新的packer sdk
            // The options on the shared instance are set above, before this launch call starts the
            // SDK with the app key, channel and version.
            HiidoSDK.instance().appStartLaunchWithAppKey(this, option, SdkCallbackAdapter(5))
            HiidoSDK.instance().registerActivityLifecycleMonitor(this)
            KLog.i("SdkInitUtils", "Hiido init success")

            //初始化隐私sdk
            val prvControlManager = PrvControlManager.getInstance()
            val privacyAppKey = AppConfigs.getConfig().privacyAppkey()
            EnvManager.isTestEnv()
            // The privacy manager is initialized with the app key before its config and the H5
            // callback are set on it.
            prvControlManager.init(this, privacyAppKey, false, PrivacyCallback())
            PrvDataManager.setYYAccountMode(true)
            val config = PrivacyControlConfig.Builder().setCacheSwitch(true).setDebugModel(false).build()
            PrvControlManager.getInstance().setPrivacyControlConfig(config)
            PrvDataManager.setPrvH5Callback(SdkCallbackAdapter(4))

            //初始化数据平台的录制sdk
            if (ContextHolder.isMainProcess) {
                KLog.i("SdkInitUtils", "initRecordCaseSdk ")
                AxisCenter.serviceLookup.getService(IRecordCaseService::class.java)?.initRecordCase(this)
            }

            if (ContextHolder.isMainProcess) {
                WebViewInit.initJsManager()
            }
            //初始化闪电魔方sdk
            if (getPackageName() == Application.getProcessName()) {
                val iThunderApi = AxisCenter.serviceLookup.getService(IThunderApi::class.java)
                // Receives baseContext rather than the Application object itself.
                iThunderApi?.initThunderEngine(baseContext);
            } else {
                KLog.i("SdkInitUtils", "initThunderSdk not in other process")
            }
            //设置通道状态监听
            val hydraService = HydraServiceProxy.getInstance()
            val channelStateListener = SdkCallbackAdapter(3)
            HydraLogger.d(hydraService.tag, "setChannelStateListener:$channelStateListener")
            // The listener is stored on the proxy singleton, so it applies to every user of that
            // instance.
            hydraService.channelStateListener = channelStateListener

            AxisCenter.serviceLookup.getService(IPushService::class.java)?.preInit(this)

            //初始化支付sdk
            PaySdkManager.observeLoginAndVipState(this)
            KLog.i("SdkInitUtils", "init done: appVersion = ${
                VersionComparator.format(
                    VersionUtils.getVersionName(
                        this
                    ), this
                )
            }，" + " isLocalBuild: false, isOverSea: false")
        }

        val activityList = ActivityTracker.activityList
        // Registered after the main-process block and in every process; only activities created
        // after this point reach these callbacks.
        registerActivityLifecycleCallbacks(ActivityTrackerCallbacks())


        val yyCamActivityManagerObserver = YyCamActivityManagerObserver()
        // Watches the whole process lifecycle rather than single activities.
        ProcessLifecycleOwner.get().lifecycle.addObserver(yyCamActivityManagerObserver)
    }


}
