/*
 * Downloads an update package over HTTP and reports each outcome to statistics. onResponse cancels
 * any earlier RealCall, builds a new one on NetworkConfigHolder.client and enqueues it with an
 * ApkDownloadCallback that carries this downloader, the start time, the request and the
 * entity. processResponse checks the status, streams the body into a file in 8 KB chunks and
 * reports a success record. reportDownloadError maps an exception to a response code and reports a
 * failure record. The call field is the shared state: onProgress cancels it, and the copy loop
 * polls its canceled flag.
 */
package unnamed

import android.text.TextUtils
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.exception.ServerError
import com.yy.gslbsdk.HttpDnsService
import com.yy.hiidostatis.api.StatisContent
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.SocketException
import java.net.URL
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RealCall

class ApkDownloader : UpdateDownloadCallback() {

    /**
     * Passed by processResponse to reportDownloadError, where it picks which CDN URL of the entity
     * goes into the failure record.
     */
    var retryCount = 0
    /**
     * Only checked for being negative in reportDownloadError, which then throws before reporting
     * anything.
     */
    var retryLimit = 0
    /**
     * The current in-flight call. Each onResponse replaces it, and the copy loop in
     * processResponse reads it and needs it to be non-null.
     */
    var call: RealCall? = null
    /**
     * The progress value is not used. The method logs, cancels the current call if there is one,
     * and is invoked by the copy loop once that loop sees the call cancelled.
     */
    override fun onProgress(progress: Long) {
        Logger2.sharedLogger.v("CommonDownload", "OnCancel")
        call?.cancel()
    }

    override fun onResponse(request: Request, entity: UpdateEntity) {
        // The old call is cancelled before the field is overwritten, because after the overwrite
        // nothing here can reach it anymore.
        call?.cancel()
        call = RealCall(
            NetworkConfigHolder.client,
            request, false
        )
        val start = System.currentTimeMillis()
        call!!.enqueue(ApkDownloadCallback(this, start, request, entity))
    }

    @Throws(IOException::class)
    fun processResponse(response: Response, entity: UpdateEntity) {
        val statusCode = response.code
        // Any status outside 2xx is reported as a ServerError with the current retryCount, and no
        // file is written.
        if (statusCode !in 200..299) {
            Logger2.sharedLogger.i("ContinueDownload", "status code = $statusCode")
            reportDownloadError(retryCount, entity, ServerError("stauscode = $statusCode"))
            return
        }
        // Timing starts after the status check, so downloadconsume covers only the body copy up to
        // the report.
        val start = System.currentTimeMillis()
        val apkFile = UpdateFileUtils.getDownloadApkFile(UpdatePreferences.getInstance().getCacheDir(), entity.getDownloadFileName())
        val tmpFilePath = "${apkFile.path}.tmp"
        Logger2.sharedLogger.v(
            "CommonDownload",
            "Download file tmp path $tmpFilePath")
        var file = File(tmpFilePath)
        // A missing file is created through UpdateFileUtils. If that yields no file, its error text or
        // any thrown exception is reported with code 503, and the original File object is still
        // used below.
        if (!file.exists()) {
            try {
                val pair = UpdateFileUtils.createFileOnSd(file.path)
                when {
                    pair.first != null -> {
                        file = pair.first!!
                    }
                    !TextUtils.isEmpty(pair.second) -> {
                        ResultReporter.reportDownloadError(503, "CommonDownload processResponse:${pair.second}")
                    }
                }
            } catch (e: Exception) {
                ResultReporter.reportDownloadError(503, "CommonDownload processResponse ex:${e.message}")
                Logger2.sharedLogger.e("CommonDownload", "Create download config error:$tmpFilePath e:${e.message}")
            }
        }
        val outputStream = BufferedOutputStream(FileOutputStream(file))
        val buff = ByteArray(8192)
        var noReadSize: Int
        var totalReadSize: Long = 0
        val inputStream = response.body!!.byteStream()
        try {
            // The size falls back from the body's contentLength to the content-length header. A
            // missing header gives -2, which is normalized to -1, so an unknown size is always -1.
            // Example: no length anywhere gives -1, and a header of 2048 gives 2048.
            var totalSize: Long = response.body!!.contentLength()
            if (totalSize <= 0) {
                val header = response.headers["content-length"]
                totalSize = header?.toLong() ?: -2
                Logger2.sharedLogger.i("CommonDownload", "header: length: $totalSize")
                if (totalSize == -2L) {
                    totalSize = -1
                }
            }
            Logger2.sharedLogger.v("CommonDownload", "Download content length $totalSize")
            // The loop stops only when read returns -1 or throws. A cancelled call does not break
            // it; it only triggers onProgress.
            while (inputStream.read(buff).also { noReadSize = it } != -1) {
                outputStream.write(buff, 0, noReadSize)
                totalReadSize += noReadSize.toLong()
                // onResponse must have set call before this method runs.
                if (call!!.canceled) {
                    Logger2.sharedLogger.e("CommonDownload", "Download cancel.")
                    onProgress(totalReadSize)
                }
            }
            response.body!!.close()
            file.renameTo(apkFile)
            Logger2.sharedLogger.v("CommonDownload", "File file.length() ${file.length()}")
            // Reporting failures are logged and swallowed so they do not fail a finished download.
            // State 1 marks success in stage 10.
            try {
                val content = StatisContent()
                content.put("downloadconsume", System.currentTimeMillis() - start)
                val ips = HttpDnsService.getService().getIpsByHostAsync(response.request.url.host).mIps
                content.put("serverip", ips.joinToString(","))
                content.put("ruleid", entity.ruleId)
                content.put("targetver", entity.ver)
                content.put("upgradetype", entity.upgradetype)
                content.put("state", 1)
                content.put("stage", 10)
                content.put("url", response.request.url.toString())
                content.put("rspcode", response.code)
                // The resolved size, which is -1 when unknown.
                content.put("pkgcapacity", totalSize)
                StatisReporter.report(content)
            } catch (e: Exception) {
                Logger2.log("DefaultNetworkService", e)
            }
        } finally {
            // The streams are closed here whether the copy finished or threw, and errors from
            // closing are only logged.
            try {
                inputStream.close()
                response.body!!.close()
                outputStream.flush()
                outputStream.close()
            } catch (e: IOException) {
                Logger2.sharedLogger.e("CommonDownload", "entity to bytes consumingContent error", e)
            }
        }
    }

    /**
     * Builds the failure record. rspCode is 506 for a SocketException, 504 for any other
     * IOException and 500 otherwise. SocketException is itself an IOException, so it must be
     * tested first or it would report 504.
     */
    fun reportDownloadError(retryCount: Int, entity: UpdateEntity, e: Exception) {
        var rspCode = 500
        if (retryLimit < 0) {
            throw NullPointerException()
        }
        if (e is SocketException) {
            rspCode = 506
        } else if (e is IOException) {
            rspCode = 504
        }
        ResultReporter.reportDownloadError(rspCode, "CommonDownload downloadReport: ${e.message}")
        try {
            val content = StatisContent()
            // retryCount selects the CDN URL. A malformed URL or any other exception here lands in
            // the catch below and is only logged.
            val url = entity.getCdnApkUrl(retryCount)
            val ips = HttpDnsService.getService().getIpsByHostAsync(URL(url).host).mIps
            content.put("serverip", ips.joinToString(","))
            content.put("ruleid", entity.ruleId)
            content.put("targetver", entity.ver)
            content.put("upgradetype", entity.upgradetype)
            // State 0 marks failure and is the counterpart of state 1 in processResponse. The
            // exception message becomes the reason.
            content.put("state", 0)
            content.put("stage", 10)
            content.put("url", url)
            content.put("reason", e.message)
            StatisReporter.report(content)
        } catch (e: Exception) {
            Logger2.log("DefaultNetworkService", e)
        }
    }

    /**
     * Always reports status 0.
     */
    override fun getStatus(): Int = 0

    companion object
}
