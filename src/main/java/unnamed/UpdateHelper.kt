/*
 * Asks a remote update service whether a newer app version exists and drives the download that
 * follows. checkUpdate builds a signed GET URL from the stored app and device fields and sends it
 * to either the market-popup endpoint or the version-check endpoint, chosen by a saved
 * next-request time. The UpdateHandler methods form the other half: parseJson turns a reply into
 * an UpdateEntity, startDownload saves its metadata and resume progress, and downloadApk hands the
 * work to an UpdateTask. The checking flag and manualMode are shared across these calls and decide
 * when another check is refused and when results are posted to the main thread.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import com.duowan.appupdatelib.UpdateTask
import com.duowan.appupdatelib.bean.RequestEntity
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.defaultimp.DownloadService
import com.duowan.appupdatelib.utils.TaskExecutors
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.Calendar
import okhttp3.Request
import okhttp3.internal.connection.RealCall
import org.json.JSONObject

class UpdateHelper : UpdateHandler {
    /**
     * Value of manualMode for a user-started check, passed on as the request's manual field;
     * TYPE_NORMAL (0) is the default.
     */
    private val TYPE_MANUAL = 1
    private val TYPE_NORMAL = 0
    var appContext: Context? = null
    var appId: String? = null
    var sourceVersion: String? = null
    var hdid: String? = null
    var yyno: String? = null
    var channel: String? = null
    var ispType: String? = null
    var netType: String? = null
    var osVersion: String? = null
    var uid: String? = null
    var country: String? = null
    var flavor: String? = null
    var extend: String? = null
    var listener: UpgradeCallback? = null
    var isSilent = false
    /**
     * Directory for downloaded APKs. getApkFile returns null while it is empty, and downloadApk
     * needs it to be non-null. Each checkUpdate also writes it to preferences as CACHE_DIR.
     */
    var cacheDir: String? = null

    var mainHandler: Handler? = null

    class EmptyHolder
    /**
     * Holds the mode from the last checkUpdate call. Only TYPE_MANUAL makes notifyStateChanged and
     * isUpdating post to the main thread.
     */
    var manualMode = TYPE_NORMAL
    @Volatile
    var running = false
    /**
     * Set to true by checkUpdate before any request is sent and cleared by startDownload, by a
     * check that ends without update and by a dismissed popup. While it stays true, isUpdating
     * reports an update in progress.
     */
    private var checking = false
    var networkCallback: UpdateManager? = null
    lateinit var downloadCallback: Downloader
    /**
     * Weak, so this helper does not keep a Context alive; getContext returns null once the Context
     * has been collected.
     */
    var contextRef: WeakReference<Context>? = null

    fun getNetworkService(): DownloadManager? = networkService
    internal var networkService: DownloadManager? = null



    var downloadTask: AppUpdateDownloader? = null
    var notifier: FrameListener? = null

    /**
     * Returns false only when no check is pending and DownloadService reports no download.
     * Otherwise it returns true, and in manual mode it also posts a tip to the main thread.
     */
    fun isUpdating(): Boolean {
        val smartUpdate = checking
        if (!smartUpdate && !DownloadService.running) {
            return false
        }

        if (manualMode == TYPE_MANUAL) {
            SignUtils.postToMain { listener?.showDownloadingToast(this) }
            return true
        }
        return true
    }

    /**
     * Starts one update check for the given mode. It returns early while another check or a
     * download is active, or when networkService (and, for the version path, networkCallback) is
     * null.
     */
    fun checkUpdate(manualMode: Int) {
        val updateEntity = RequestEntity().apply {
            appid = appId
            appKey = "YOUR_APP_KEY"
            sourceVersion = this@UpdateHelper.sourceVersion
            hdid = this@UpdateHelper.hdid
            yyno = this@UpdateHelper.yyno
            channel = this@UpdateHelper.channel
            ispType = this@UpdateHelper.ispType
            netType = this@UpdateHelper.netType
            osVersion = this@UpdateHelper.osVersion
            this.manual = manualMode
            uid = this@UpdateHelper.uid
            country = this@UpdateHelper.country
            flavor = this@UpdateHelper.flavor
            extend = this@UpdateHelper.extend
        }

        // Stored before isUpdating runs, so the tip decision uses the mode of this call.
        this.manualMode = manualMode
        // check if have updating flag
        if (isUpdating()) {
            return
        }

        // appid, appKey, sourceVersion and hdid should all be non-empty. If any is empty, an error
        // is logged and the method carries on.
        if (!TextUtils.isEmpty(updateEntity.appid) && !TextUtils.isEmpty(updateEntity.appKey) &&
                !TextUtils.isEmpty(updateEntity.sourceVersion) && !TextUtils.isEmpty(updateEntity.hdid)) {
            Logger.i("UpdateHelper", "checkUpdate manualMode:$manualMode")
        } else {
            Logger.e(
                    "UpdateHelper",
                    "检查版本更新的请求参数不全"
            )
        }

        UpdatePreferences.getInstance()
                .putString("CACHE_DIR", this.cacheDir)

        val nextReqValue = UpdatePreferences.getInstance()
                .preferences.getString("NEXT_REQ_UPDATE_TIME", null)
        // Stays -1 when the preference is missing or not a number, which always routes to the
        // market-popup branch below.
        var nextReqUpdateTime = -1L
        if (!TextUtils.isEmpty(nextReqValue)) {
            try {
                nextReqUpdateTime = java.lang.Long.parseLong(nextReqValue)
            } catch (e: NumberFormatException) {
                Logger.e("YSharedPref", "xyz failed to parse value for key: NEXT_REQ_UPDATE_TIME, value:$nextReqValue", e)
            }
        }

        Logger.i("UpdateHelper", "check nextReqUpdateTime:$nextReqUpdateTime")
        // Set before the null checks below; each of them clears it again before returning.
        checking = true
        // Chooses the request by the saved time. A stored value of 0 or a missing one (-1) is at
        // or before now, so the market-popup check is sent. A value later than the current millis
        // sends the regular version check.
        if (nextReqUpdateTime <= System.currentTimeMillis()) {
            if (networkService == null) {
                checking = false
                return
            }

            val checkMarketPopupUrl = "${UpdateUrls.getBaseUrl()}/api/check/$appId/checkMarketPopup"
            val listener = UpdateCheckTask(this, updateEntity)
            val httpClient = NetworkConfigHolder.client

            // Gives …/checkMarketPopup?timestamp=T&sourceVersion=V&n=S&, then each non-empty
            // optional field appended as &name=value.
            val builderUrl = StringBuffer(checkMarketPopupUrl).apply {
                append("?")
                val dateFormat = SignUtils.getDateFormat()
                val str = dateFormat.format(Calendar.getInstance().time)
                append("timestamp=$str&")
                append("sourceVersion=" + updateEntity.sourceVersion + "&")

                // The signature covers appid, the same formatted timestamp sent in the URL, and
                // appKey, so the timestamp and n must come from one format call.
                val signStr: String? = SignUtils.signRequest(updateEntity.appid, str, updateEntity.appKey)
                append("n=$signStr&") // sign value
                if (!TextUtils.isEmpty(updateEntity.uid)) {
                    append("&uid=" + updateEntity.uid)
                }
                if (!TextUtils.isEmpty(updateEntity.hdid)) {
                    append("&hdid=" + updateEntity.hdid)
                }
                if (!TextUtils.isEmpty(updateEntity.channel)) {
                    append("&channel=" + updateEntity.channel)
                }
                if (!TextUtils.isEmpty(updateEntity.ispType)) {
                    append("&ispType=" + updateEntity.ispType)
                }
                if (!TextUtils.isEmpty(updateEntity.netType)) {
                    append("&netType=" + updateEntity.netType)
                }
                if (!TextUtils.isEmpty(updateEntity.osVersion)) {
                    append("&osVersion=" + updateEntity.osVersion)
                }
            }

            val url = builderUrl.toString()
            val request = Request.Builder()
                    .url(url)
                    .build()

            Logger.i("DefaultNetworkService", "checkMarketPopup $url")
            val call = RealCall(httpClient, request, false)
            // Sent asynchronously; UpdateCheckTask receives the result together with this
            // request's entity.
            call.enqueue(MarketPopupCallback(listener))

        } else {
            val checkUrl = UpdateUrls.getCheckUrl(updateEntity.appid)
            val versionChecker = networkCallback

            if (versionChecker == null || networkService == null) {
                checking = false
                return
            }

            val checkListener = VersionCheckCallback(versionChecker, this)
            val httpClient = NetworkConfigHolder.client
            val builderUrl = StringBuffer(checkUrl).apply {
                append("?")
                val dateFormat = SignUtils.getDateFormat()
                val str = dateFormat.format(Calendar.getInstance().time)
                append("timestamp=$str&")
                append("sourceVersion=" + updateEntity.sourceVersion + "&")
                val sign: String? = SignUtils.signRequest(updateEntity.appid, str, updateEntity.appKey)
                append("n=$sign&") // sign value
                // Unlike the market-popup URL, this one carries the manual flag, yyno, country,
                // flavor and extend.
                append("manual=" + updateEntity.manual)
                if (!TextUtils.isEmpty(updateEntity.uid)) {
                    append("&uid=" + updateEntity.uid)
                }
                if (!TextUtils.isEmpty(updateEntity.hdid)) {
                    // hdid is sent Base64-encoded as y9, with yv=1 beside it, and not as a plain
                    // hdid parameter.
                    val yt = Base64Util.encode(updateEntity.hdid)
                    append("&y9=" + yt + "&yv=1")
                }
                if (!TextUtils.isEmpty(updateEntity.yyno)) {
                    append("&yyno=" + updateEntity.yyno)
                }
                if (!TextUtils.isEmpty(updateEntity.channel)) {
                    append("&channel=" + updateEntity.channel)
                }
                if (!TextUtils.isEmpty(updateEntity.ispType)) {
                    append("&ispType=" + updateEntity.ispType)
                }
                if (!TextUtils.isEmpty(updateEntity.netType)) {
                    append("&netType=" + updateEntity.netType)
                }
                if (!TextUtils.isEmpty(updateEntity.osVersion)) {
                    append("&osVersion=" + updateEntity.osVersion)
                }

                if (!TextUtils.isEmpty(updateEntity.country)) {
                    append("&country=" + updateEntity.country)
                }

                if (!TextUtils.isEmpty(updateEntity.flavor)) {
                    append("&flavor=" + updateEntity.flavor)
                }
                if (!TextUtils.isEmpty(updateEntity.extend)) {
                    append("&extend=" + updateEntity.extend)
                }
            }

            val url = builderUrl.toString()
            val request = Request.Builder()
                    .url(url)
                    .build()

            Logger.i("DefaultNetworkService", "checkForUpdate $url")

            val call = RealCall(httpClient, request, false)
            // Taken just before enqueue and handed to the callback together with the URL.
            val startTime = System.currentTimeMillis()
            call.enqueue(UpdateCheckCallback(startTime, url, checkListener))
        }
    }


    override fun getContext(): Context? {
        val contextWeakReference = this.contextRef
        if (contextWeakReference == null) {
            Logger.w("UpdateHelper", "mContext is  null")
            return null
        }
        return contextWeakReference.get()
    }

    /**
     * The update handler is passed back on the main thread, and only in manual mode.
     */
    override fun notifyStateChanged(updateHandler: UpdateHandler) {
        // Only reported back in manual mode
        if (this.manualMode == TYPE_MANUAL) {
            SignUtils.postToMain { listener?.showNoUpdateDialog(updateHandler) }
        }
    }

    /**
     * A check that found no update ends: another may start, and a manual one hears of it.
     */
    fun handleFailure(status: Int) {
        Logger.i("UpdateHelper", "check ended without update, status = $status")
        checking = false
        notifyStateChanged(this)
    }

    override fun downloadUpdate(updateEntity: UpdateEntity, flag: Boolean) {
        this.downloadApk(updateEntity, flag)
    }

    override fun dismissPopup() {
        checking = false
        SignUtils.postToMain { listener?.onCheckCancelled(this) }
    }

    /**
     * Returns null when cacheDir is null or empty; otherwise the file named by targetApkFileName
     * inside it.
     */
    override fun getApkFile(updateEntity: UpdateEntity): File? {
        val str = this.cacheDir
        if (TextUtils.isEmpty(str)) {
            return null
        } else {
            return UpdateFileUtils.getDownloadApkFile(str!!, updateEntity.targetApkFileName)
        }
    }

    /**
     * cacheDir must be set, because the !! throws a NullPointerException on null. The source APK
     * path and the target file both resolve inside that directory.
     */
    fun downloadApk(updateEntity: UpdateEntity, flag: Boolean) {
        val str = this.cacheDir
        val apkFile = UpdateFileUtils.getDownloadApkFile(str!!, updateEntity.sourceApkFileName)
        val sourcePath = apkFile.path
        val targetFile = UpdateFileUtils.getDownloadApkFile(str, updateEntity.targetApkFileName)
        Logger.i("UpdateHelper", "downloadApk exists download updateEntity = $updateEntity")
        // Forces the normal upgrade type on the entity and saves it as UPGRADE_TYPE "0", then runs
        // UpdateTask on the shared executor.
        updateEntity.upgradetype = 0
        UpdatePreferences.getInstance()
                .putString("UPGRADE_TYPE", TYPE_NORMAL.toString())
        TaskExecutors.executor.execute(UpdateTask(this, targetFile, updateEntity, sourcePath, flag))
    }


    @Throws(IOException::class)
    override fun startDownload(updateHandler: UpdateHandler, updateEntity: UpdateEntity) {
        this.checking = false
        var downloadSize = 0

        val statePrefs = UpdatePreferences.getInstance()
        // Only for a forced update whose download cannot be continued: the existing download task
        // is torn down so that it does not run alongside the new one.
        if (!statePrefs.canContinueDownload() && updateEntity.isForce) {
            val updateTask = downloadTask
            if (updateTask!=null) {
                val listener = updateTask.listener
                if (listener!=null) {
                    val task = listener.downloadTask
                    if (task != null) {
                        task.downloader = null
                        task.cancelled = true
                    }

                    val entity = listener.updateEntity
                    if (entity != null) {
                        val networkService = entity.networkService
                        networkService?.cancel()
                    }

                    DownloadService.closeService(listener.outer)
                }

                // The service is unbound only when the task is marked cancelled and has a
                // connection; the flag is then reset.
                if (updateTask.cancelled && updateTask.config != null) {
                    AppGlobals.getAppContext().unbindService(updateTask.config!!)
                    updateTask.cancelled = false
                }
                updateTask.finished = false
            }
        }

        val updatePrefs = UpdatePreferences.getInstance()
        Logger.d("UpdatePref", "updateInfo:$updateEntity")
        // The version string itself is used as a key that maps to the ruleId, beside the fixed
        // TARGET_VER and RULE_ID keys.
        updatePrefs.putString(updateEntity.ver, updateEntity.ruleId.toString())
        updatePrefs.putString("TARGET_VER", updateEntity.ver)
        updatePrefs.putString("TARGET_APK_FILE_NAME", updateEntity.targetApkFileName)
        updatePrefs.putString("UPDATE_TYPE", updateEntity.isForce.toString())
        updatePrefs.putString("RULE_ID", updateEntity.ruleId.toString())

        // Gives the entity the helper's network service when one exists, which the teardown above
        // uses to cancel a download.
        val entity = networkService
        if (entity != null) {
            updateEntity.networkService = entity
        }

        val prefs = UpdatePreferences.getInstance()
        val cacheDir = prefs.cacheDir
        val apkFile = UpdateFileUtils.getDownloadApkFile(cacheDir, updateEntity.downloadFileName)

        // Resume progress is taken from the .cfg file only when the APK file, its .tmp file and a
        // valid config all exist. If the APK exists without them, progress is 0. If the APK is
        // missing, progress is left unchanged.
        if (apkFile.exists()) {
            val filePath = apkFile.path
            if (TextUtils2.fileExists("$filePath.tmp")) {
                val configFile = "$filePath.cfg"
                val config = ProgressConfig(configFile)
                if (config.exists()) {
                    config.load()
                    downloadSize = config.getProgress()
                }
            }
            updateEntity.progress = downloadSize
        }
        SignUtils.postToMain { updateHandler.downloadUpdate(updateEntity, false) }

        ResultReporter.sendReport(ResultReporter.buildReportUrl(303, ResultReporter.reportState,""))


    }


    override fun notifyProgress(i : Int){

        SignUtils.postToMain { downloadCallback.onProgress(i.toLong(), 100L) }
    }

    /**
     * Returns the entity with an empty message on success, or null with a reason. A nonzero code
     * gives "code = X , message = Y". Any exception, such as a missing "data" object from
     * getJSONObject, is caught and reported.
     */
    override fun parseJson(json: String): Pair<UpdateEntity?, String> {
        return try {
            val entity = UpdateEntity()
            val jsonObject = JSONObject(json)

            val code = jsonObject.optInt("code")
            val message = jsonObject.optString("message")

            if (code != 0) {
                Logger.i("JsonParse", "code = $code , message = $message ")
                return Pair(null, "parseJson code != 0 code = $code , message = $message")
            }

            val dataJson = jsonObject.getJSONObject("data")
            entity.ruleId = dataJson.optInt("ruleId")
            // force 1 marks the update as forced; a missing value defaults to 0, which gives not
            // forced.
            entity.isForce = dataJson.optInt("force", 0) == 1
            entity.ver = dataJson.optString("targetVersion")
            entity.apkUrl = dataJson.optString("apkUri")
            entity.md5 = dataJson.optString("hash")
            entity.diffPatchUrl = dataJson.optString("diffPkgUri")
            entity.diffPatchMd5 = dataJson.optString("diffPkgMd5")
            entity.sourceVerMd5 = dataJson.optString("sourceVerMd5")
            entity.sourcePkgUri = dataJson.optString("sourcePkgUri")
            // True only when the stored value equals the integer 1, so a string "1" or a boolean
            // true reads as false.
            entity.isSilentDownload = dataJson.opt("isSilentDownload") == 1
            entity.des = dataJson.optString("discription")
            entity.configPath = dataJson.optString("configPath")

            entity.sourceChannel = AppGlobals.environment
            entity.sourceVersion = this.sourceVersion ?: ""

            val cdnStr = dataJson.optString("cdn")
            // "a|b|" splits to [a, b, ""] and the trailing empty part is dropped, giving [a, b]. A
            // missing cdn gives "" and so an empty list.
            val cdnArr = cdnStr.split("|").dropLastWhile { it.isEmpty() }
            val cdnList = ArrayList<String>()
            for (cdn in cdnArr) {
                cdnList.add(cdn)
            }
            entity.cdnList = cdnList


            Pair(entity, "")
        } catch (e: Exception) {
            Logger.e("JsonParse", "json parse error:$e")
            Pair(null, TextUtils2.concatException("parseJson json parse error:", e))
        }
    }
}
