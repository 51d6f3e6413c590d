/*
 * Builds a configured UpdateHelper from AppGlobals values and this helper's collaborators, then
 * asks GSLB's HttpDnsService to pre-resolve the update host before returning it. The AppGlobals
 * values are copied once when the helper is constructed, so later changes there are not seen.
 * packageOverride, downloader, updateRemind and frameListener are read only inside
 * buildUpdateConfig, so they must be set before calling it.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.yy.gslbsdk.HttpDnsService
import java.lang.ref.WeakReference

class GslbUpdateHelper(val context: Context) {

    /**
     * Empty means the package name of context is used as cacheDir.
     */
    var packageOverride: String = ""

    lateinit var downloader: Downloader

    val versionName: String = AppGlobals.versionName

    val channel: String = AppGlobals.channel

    val deviceId: String = AppGlobals.deviceId

    val region: String = AppGlobals.region

    private val initialized = AppGlobals.initialized

    private val environment = AppGlobals.environment

    val userId: String = AppGlobals.userId

    val featureEnabled: Boolean = AppGlobals.featureEnabled

    val downloadManager: DownloadManager = DownloadManager()

    var updateRemind: UpdateRemind = DefaultUpdateRemind()

    var frameListener: FrameListener = NoOpFrameListener()

    fun buildUpdateConfig(): UpdateHelper {
        // The apply block blanks every string field first; the assignments below overwrite most of
        // them, and running is replaced by featureEnabled.
        val updateHelper = UpdateHelper().apply {
            appId = ""
            sourceVersion = ""
            hdid = ""
            yyno = ""
            channel = ""
            ispType = ""
            netType = ""
            osVersion = ""
            uid = ""
            country = ""
            cacheDir = ""
            flavor = ""
            extend = ""
            running = true
            mainHandler = Handler(Looper.getMainLooper())
            Logger2.sharedLogger.w("UpdateHelper", "mContext is  $context")
            // Held weakly so the helper does not keep the context alive.
            contextRef = WeakReference(context)
        }

        // Values go where the code sends them, not where names suggest: versionName to appId,
        // channel to sourceVersion, environment to channel, userId to osVersion, region to uid.
        updateHelper.appId = versionName
        updateHelper.sourceVersion = channel
        updateHelper.hdid = deviceId
        updateHelper.yyno = ""
        updateHelper.channel = environment
        updateHelper.ispType = ""
        updateHelper.netType = ""
        updateHelper.osVersion = userId
        updateHelper.uid = region
        updateHelper.cacheDir = packageOverride
        if (TextUtils.isEmpty(updateHelper.cacheDir)) {
            updateHelper.cacheDir = context.packageName
        }
        updateHelper.downloadCallback = downloader
        updateHelper.networkService = downloadManager

        updateHelper.listener = updateRemind

        val downloadTask = AppUpdateDownloader()
        // The task and its callback reference each other, the callback being built around this
        // task.
        downloadTask.downloadTaskCallback = DownloadTaskCallback(downloadTask)
        updateHelper.downloadTask = downloadTask

        updateHelper.networkCallback = UpdateManager()
        updateHelper.country = "cn"
        updateHelper.isSilent = initialized
        updateHelper.notifier = frameListener
        updateHelper.running = featureEnabled
        updateHelper.flavor = ""
        updateHelper.extend = ""
        // 通过 GSLB 预解析更新服务域名
        val appContext = AppGlobals.getAppContext()
        updateHelper.appContext = appContext
        try {
            val httpDnsService = HttpDnsService.getService(appContext, "GSLB_APP_KEY_PLACEHOLDER", null, "")
            httpDnsService.getIpsByHost(
                if (AppGlobals.debugMode) {
                    "test-up.update.example"
                } else {
                    val infoCountry = ""
                    TextUtils.isEmpty(infoCountry)
                    if ("cn".equals("cn", ignoreCase = true)) {
                        UpdateUrls.URL_HTTP_CN[appContext.packageName] ?: "up.update.example"
                    } else {
                        "iup.update.example"
                    }
                }, false
            )
        } catch (e: Exception) {
            // A DNS setup failure is only logged; the helper is still returned.
            Log.w("GslbDns", e.message)
        }
        return updateHelper
    }
}
