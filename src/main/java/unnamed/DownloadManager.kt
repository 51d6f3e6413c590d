/*
 * Starts a resumable update download through a ContinueDownloadSession. From the target APK path
 * it derives a temp data file and a progress config, and either creates both fresh or reads the
 * saved byte offset to resume with a Range header. The session is stored in downloadSession, which
 * cancel later reads to pass its status to onProgress. If the temp file can't be created,
 * the listener gets a ServerError and no request is sent.
 */
package unnamed

import android.text.TextUtils
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.defaultimp.DownloadService
import com.duowan.appupdatelib.exception.ServerError
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

class DownloadManager : DownloadTask {

    /**
     * Holds the latest session made by startDownload; each call replaces it, and it stays null
     * until the first call.
     */
    @JvmField
    var downloadSession: UpdateDownloadCallback? = null

    class UnusedHolder {
    }

    override fun startDownload(updateEntity: UpdateEntity, updateDownloadListener: DownloadTask.Listener) {
        val downloadSession2 = ContinueDownloadNetwork()
        downloadSession2.maxRetries = -1
        downloadSession2.retryPolicy = ResultHolder()
        val downloadApkFile = UpdateFileUtils.getDownloadApkFile(UpdatePreferences.getInstance().getCacheDir(), updateEntity.getDownloadFileName())
        Logger2.sharedLogger.i("ContinueDownload", "Download file path ${downloadApkFile.path}")
        downloadSession2.progressFilePath = downloadApkFile.path
        downloadSession2.entity = updateEntity
        downloadSession2.listener = updateDownloadListener
        // If the resolved APK path is P, data goes to P.tmp and progress to P.cfg.
        downloadSession2.tempFilePath = "${downloadSession2.progressFilePath}.tmp"
        val progressConfigPath = "${downloadSession2.progressFilePath}.cfg"
        // This always replaces the -1 set above. A positive AppGlobals.selectedCameraId wins, so 3
        // gives 3; otherwise the CDN list size is used, so two CDNs give 2 and a null list gives
        // 0.
        downloadSession2.maxRetries = if (AppGlobals.selectedCameraId > 0) {
            AppGlobals.selectedCameraId
        } else {
            updateEntity.getCdnList()?.size ?: 0
        }
        downloadSession2.progressConfig = ProgressConfig(progressConfigPath)
        this.downloadSession = downloadSession2
        val tempFile = downloadSession2.tempFilePath
        val progressConfig = downloadSession2.progressConfig
        val nw = okhttp3.Request.Builder()
        val downloadEntity = downloadSession2.entity
        // The request URL is the entity's CDN URL at the session's current cdnIndex.
        nw.url(downloadEntity?.getCdnApkUrl(downloadSession2.cdnIndex) ?: "")
        // set when the temp file or its progress config could not be prepared; the download is then aborted
        var createFileFailed = false
        try {
            val tempDownloadFile = File(tempFile)
            if (!tempDownloadFile.exists()) {
                var created = false
                try {
                    val createResult = UpdateFileUtils.createFileOnSd(tempDownloadFile.path)
                    // A null first value with a non-empty second is the only failure case; that
                    // message is reported and created stays false.
                    if (createResult.first != null || TextUtils.isEmpty(createResult.second)) {
                        created = true
                    } else {
                        ResultReporter.reportDownloadError(503, "ContinueDownload preRequest: " + createResult.second + "}")
                    }
                } catch (e: Exception) {
                    ResultReporter.reportDownloadError(503, "ContinueDownload preRequest exception: ${e.message}}")
                    val failedEntity = downloadSession2.entity
                    ContinueDownloadNetwork.reportStat(
                        failedEntity,
                        failedEntity?.getCdnApkUrl(downloadSession2.cdnIndex),
                        null,
                        null,
                        0,
                        5,
                        null,
                        null,
                        e.message
                    )
                    Logger2.sharedLogger.e("ContinueDownload", "Create download config error:" + tempFile)
                }
                if (created) {
                    // A newly created temp file makes any old progress stale, so the config is
                    // recreated with PROGRESS set to 0.
                    if (progressConfig != null && progressConfig.exists()) {
                        progressConfig.delete()
                    }
                    progressConfig!!.create()
                    progressConfig.properties.setProperty("PROGRESS", "0")
                    progressConfig.save()
                } else {
                    createFileFailed = true
                }
            } else {
                // An existing temp file with a saved config resumes, so a saved progress of 1024
                // yields Range bytes=1024-. Without a config, PROGRESS is saved as 0 and no Range
                // value is set.
                if (progressConfig!!.exists()) {
                    progressConfig.load()
                    val cacheCfgProgress = progressConfig.getProgress()
                    Logger2.sharedLogger.v("ContinueDownload", "Last progress = $cacheCfgProgress")
                    nw.addHeader("Range", "bytes=${cacheCfgProgress}-")
                } else {
                    progressConfig.create()
                    progressConfig.properties.setProperty("PROGRESS", "0")
                    progressConfig.save()
                }
            }
            if (!createFileFailed) {
                // Mode "rwd" makes every write of file content go synchronously to storage.
                downloadSession2.randomAccessFile = RandomAccessFile(tempDownloadFile, "rwd")
            }
        } catch (e: Exception) {
            Logger2.sharedLogger.i("ContinueDownload", "Load config file error ${e.message}")
            createFileFailed = true
        }
        // A creation failure reports a ServerError to the listener and returns before any request
        // is made.
        if (createFileFailed) {
            downloadSession2.listener?.onFailure(ServerError("createFile failed"))
            return
        }
        val okhttpResponse = nw.build()
        // downloadEntity is the updateEntity stored in the session above, so the non-null
        // assertion holds.
        downloadSession2.onResponse(okhttpResponse, downloadEntity!!)
    }

    @Throws(IOException::class)
    override fun cancel() {
        // Does nothing if startDownload never ran; otherwise it passes the session's current
        // status to its onProgress.
        val session = this.downloadSession
        if (session != null) {
            session.onProgress(session.getStatus().toLong())
        }
    }
}
