/*
 * Downloads an update package with resume support on top of okhttp3, writing body bytes into a
 * RandomAccessFile and recording the byte offset reached in a properties-based progress config.
 * onResponse cancels any running call and enqueues a new RealCall, whose DownloadCallback is given
 * this instance. handleResponse seeks to the Content-Range start, streams the body, renames the
 * temp file to progressFilePath and notifies listener. On a bad status, retryOrFail rebuilds the
 * request from getStatus, adding a Range header, and cycles through the CDN list until maxRetries
 * is reached, then reports failure. tempFilePath and progressFilePath must be set before getStatus
 * or handleResponse runs.
 */
package unnamed

import android.text.TextUtils
import com.duowan.appupdatelib.bean.UpdateEntity
import com.duowan.appupdatelib.exception.ServerError
import com.yy.gslbsdk.HttpDnsService
import com.yy.hiidostatis.api.StatisContent
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.RandomAccessFile
import java.net.SocketException
import java.net.URL
import okhttp3.internal.connection.RealCall

/**
 * <p> 支持断点续传的网络请求类 , 基于 okhttp3
 */
class ContinueDownloadNetwork : UpdateDownloadCallback() {
    /**
     * Update being downloaded; on a bad status, handleResponse passes this field to retryOrFail
     * rather than its own parameter.
     */
    var entity: UpdateEntity? = null
    var listener: DownloadTask.Listener? = null
    /**
     * Active HTTP call; onResponse replaces it, and the read loop polls it for cancellation.
     */
    var call: RealCall? = null

    /**
     * 当前cdn地址的index
     * 如果当前CDN失败的情况下, 按照顺序切换下一个
     */
    var cdnIndex: Int = 0

    /**
     * 失败重试
     */
    var retryCount: Int = 0
    /**
     * Retries allowed before retryOrFail reports failure instead; with 0 the first error is
     * reported at once.
     */
    var maxRetries: Int = 0
    /**
     * Must be non-null whenever a retry is attempted, or retryOrFail throws NullPointerException.
     */
    var retryPolicy: ResultHolder? = null
    /**
     * Partial download file; getStatus reports progress only while this file exists.
     */
    lateinit var tempFilePath: String
    lateinit var progressFilePath: String
    var progressConfig: ProgressConfig? = null

    /**
     * Output file for body bytes; handleResponse seeks it to the resumed offset before writing and
     * closes it after success.
     */
    var randomAccessFile: RandomAccessFile? = null

    companion object {

        /**
         * Sends one download statistic. Optional values are added only when non-null, and reason
         * only when non-empty. Any exception, including a failed URL parse, is logged and nothing
         * is reported.
         */
        fun reportStat(entity: UpdateEntity?, url: String?, reqConsume: Long?, downloadConsume: Long?, state: Int, stage: Int, rspCode: Int?, pkgCapacity: Long?, reason: String?) {
            try {
                val statisContent = StatisContent()

                val requestUrl = URL(url)

                if (null != reqConsume) {
                    statisContent.put("reqconsume", reqConsume)
                }

                if (null != downloadConsume) {
                    statisContent.put("downloadconsume", downloadConsume)
                }

                var ipsByHost = HttpDnsService.getService().getIpsByHostAsync(requestUrl.host)
                val ipList = ipsByHost.mIps
                val strIpList = ipList.joinToString(",")
                statisContent.put("serverip", strIpList)
                statisContent.put("ruleid", entity?.ruleId ?: 0)
                statisContent.put("targetver", entity?.getVer() ?: "")
                statisContent.put("upgradetype", (entity?.upgradetype ?: 0))
                statisContent.put("state", state)
                statisContent.put("stage", stage)
                statisContent.put("url", url)

                if (null != rspCode) {
                    statisContent.put("rspcode", rspCode)
                }

                if (null != pkgCapacity) {
                    statisContent.put("pkgcapacity", pkgCapacity)
                }

                if (!TextUtils.isEmpty(reason)) {
                    statisContent.put("reason", reason)
                }

                HiStatReporter.reportWithCommonFields(statisContent)

            } catch (e: Exception) {
                Logger2.logError("DefaultNetworkService", e)
            }
        }
    }

    /**
     * Returns the resumable offset: 0 unless both the temp file and the progress config exist,
     * otherwise the stored progress (0 if it is absent).
     */
    override fun getStatus(): Int {
        var curProgress = 0
        if(File(tempFilePath).exists()) {
            // 默认是当前进度倒是没有文件对应的话改0
            progressConfig?.exists()?.let {
                curProgress = if (it) { progressConfig?.getProgress() ?: 0 } else 0
            }
        }
        Logger2.sharedLogger.info("ContinueDownload", "cur progress = $curProgress")
        return curProgress
    }

    /**
     * Stores the given offset in the progress config and cancels the call, so a later getStatus
     * can resume from it.
     */
    override fun onProgress(progress: Long) {
        Logger2.sharedLogger.verbose("ContinueDownload", "OnCancel")
        progressConfig?.let {
            it.properties.setProperty("PROGRESS", progress.toString())
        }
        progressConfig?.save()
        call?.cancel()
    }

    /**
     * Only one call runs at a time: the previous one is cancelled before the new request is
     * enqueued.
     */
    override fun onResponse(request: Request, entity: UpdateEntity) {
        call?.cancel()
        val downloadStartTs = System.currentTimeMillis()
        call = RealCall(NetworkConfigHolder.client, request, false)
        call!!.enqueue(ContinueDownloadCallback(this, downloadStartTs, entity, request))
    }

    fun handleResponse(response: Response, entity: UpdateEntity) {
        val status = response.code

        // Any non-2xx code, such as 404, goes to retryOrFail with the current CDN index; 206 for a
        // ranged request passes.
        if (status !in 200..299) {
            Logger2.sharedLogger.info("ContinueDownload", "status code = $status")
            retryOrFail(cdnIndex, this.entity!!, ServerError("stauscode = $status"))
            return
        }
        listener?.onStart()

        val downloadStartTs = System.currentTimeMillis()
        var seekLocation = 0
        // Takes the start offset from Content-Range: "bytes 100-199/200" splits into
        // "100-199/200", then "100", so writing resumes at byte 100. A parse failure keeps the
        // offset at 0.
        response.headers["Content-Range"]?.apply {
            val temp = split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
            if (temp.size > 1 && temp[1].contains("-")) {
                val locationStr = temp[1].split("-").dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                try {
                    seekLocation = Integer.parseInt(locationStr)
                } catch (e: NumberFormatException) {
                    Logger2.sharedLogger.error("ContinueDownload", "Range number parse error ${e.message}")
                }

                Logger2.sharedLogger.verbose("ContinueDownload", "SeekLocation = $seekLocation")
                randomAccessFile?.seek(seekLocation.toLong())
            }
        }

        val buffer = ByteArray(1024 * 8)
        var len: Int
        // sum and locationSum both start at the seek offset, so progress counts the bytes already
        // on disk.
        var sum: Long = seekLocation.toLong()

        val inputStream = response.body!!.byteStream()
        var contentLength: Long
        val progressConfigOutputStream: OutputStreamWriter? =
            if (progressConfig != null)
                OutputStreamWriter(FileOutputStream(progressConfig!!.file), "UTF-8") else null
        try {
            contentLength = response.body!!.contentLength()
            // When the body gives no length, the content-length header is tried; a missing header
            // becomes -1, so totalLength is the offset minus 1.
            if (contentLength <= 0) {
                val header = response.headers["content-length"] ?: "-2"
                contentLength = header.toLong()
                Logger2.sharedLogger.info("ContinueDownload", "header: length: $contentLength")
                if (contentLength == -2L)
                    contentLength = -1L
            }
            var locationSum = sum
            // Expected final size: for example, an offset of 100 plus 100 remaining bytes gives
            // 200, which is passed to the listener's onProgress with each chunk.
            val totalLength = locationSum + contentLength

            Logger2.sharedLogger.info("ContinueDownload", "Download content length contentLength:$contentLength seekLocation:$locationSum total:$totalLength")

            while (true) {
                len = inputStream.read(buffer)      // 每次至多读取buffer的大小
                if (len == -1) {
                    break
                }
                this.randomAccessFile?.write(buffer, 0, len)        //将指定数组中的数据写入当前文件中
                //不断累加当前的文件指针
                locationSum += len
                sum += len

                progressConfig?.apply {
                    properties.setProperty("PROGRESS", locationSum.toString())
                    properties.store(progressConfigOutputStream, null)
                }

                // A cancelled call saves the offset through onProgress on every further chunk; the
                // loop itself continues until the stream ends.
                if (call?.isCanceled() == true) {
                    Logger2.sharedLogger.info("ContinueDownload", "Download cancel.")
                    onProgress(locationSum.toLong())
                }

                listener?.onProgress(locationSum.toLong(), totalLength)
            }

            Logger2.sharedLogger.verbose("ContinueDownload", "File download completed")
            // Throws when fewer bytes arrived than expected, such as 150 of 200; a zero content
            // length skips this check. The temp file and the progress config then stay for a resume.
            if (contentLength != 0L && locationSum < totalLength) {
                throw ServerError("Download progress less than contentLength $locationSum/$contentLength")
            }
            // The temp file is renamed and the progress config deleted before the rename result
            // is checked.
            val result = File(tempFilePath).renameTo(File(progressFilePath))
            Logger2.sharedLogger.verbose("ContinueDownload", "File rename completed, result = $result")

            progressConfig!!.run {
                // 渐进式下载完成后需要移除原始配置文件
                if(delete()) {
                    Logger2.sharedLogger.verbose("ContinueDownload", "Config File delete completed")
                }
                else {
                    Logger2.sharedLogger.error("ContinueDownload", "Config File delete fail")
                }
            }


            if(!result) {
                throw IOException("File rename fail")
            }

            listener?.onProgress(locationSum.toLong(), totalLength)
            listener?.onSuccess(File(progressFilePath))
            randomAccessFile?.close()
            val nowTs = System.currentTimeMillis()
            Logger2.sharedLogger.error("ContinueDownload", "use time " + (nowTs - downloadStartTs))
            reportStat(entity, response.request.url.toString(), null, nowTs-downloadStartTs, 1, 10, response.code, totalLength,"")
        } catch (e: IOException) {
            // On I/O failure, the bytes written so far are saved as progress, if the config file
            // exists, before the exception is rethrown.
            Logger2.sharedLogger.info("ContinueDownload", "e.message = ${e.message}")
            progressConfig!!.apply {
                if(exists()) {
                    properties.setProperty("PROGRESS", sum.toString())
                    save()
                }
            }
            throw e
        } finally {
            // Closes the progress writer and the body in all cases; errors while closing are only
            // logged.
            try {
                progressConfigOutputStream?.run {
                    flush()
                    close()
                }

                inputStream.close()
                response.body?.close()
            } catch (e: IOException) {
                Logger2.sharedLogger.error("ContinueDownload", "DownloadContinueNetwork steam close error", e)
            }
        }
    }

    /**
     * 重试机制
     */
    fun retryOrFail(index: Int, entity: UpdateEntity, e: Exception) {
        // While retries remain, a new request is enqueued for the CDN URL at index, resuming with
        // a Range header when progress exists.
        if (retryCount < maxRetries) {
            // 重试前要求重试策略已设置
            retryPolicy!!
            // 累加已经完成的大小，并进行续传
            if (getStatus() > 0) {
                // For example, progress 5000 sends "Range: bytes=5000-"; the server's
                // Content-Range start then drives the seek in handleResponse.
                val requestUrl = Request.Builder().also {
                    it.url(entity.getCdnApkUrl(index).orEmpty())
                    it.addHeader("Range", "bytes=" + this.getStatus() + "-")
                }.build()
                onResponse(requestUrl, entity)
            } else {
                val requestUrl = Request.Builder().also {
                    it.url(entity.getCdnApkUrl(index).orEmpty())
                }.build()
                onResponse(requestUrl, entity)
            }

            Logger2.sharedLogger.info("DefaultRetryPolicy" , "e.msg = ${e.message}")
            // 是否切换CDN地址 下载
            cdnIndex++
            retryCount++
            if (cdnIndex >= (entity.getCdnList()?.size ?: 0)) {
                cdnIndex = 0
            }
        } else {
            // Maps the last error to a report code; SocketException is an IOException subclass, so
            // it must be tested first to get 506.
            val code = when (e) {
                is SocketException -> 506
                is IOException -> 504
                else -> 500
            }
            ResultReporter.mainHandler.also {
                ResultReporter.reportDownloadError(code, "ContinueDownload downloadReport: ${e.message}")
            }
            // Failure goes to the listener's onFailure and is reported with state 0 against the
            // URL at index.
            listener?.onFailure(e)
            reportStat(entity, entity.getCdnApkUrl(index), null, null, 0, 10, null, null, e.message)
        }
    }
}
