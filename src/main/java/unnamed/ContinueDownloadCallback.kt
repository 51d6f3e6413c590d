/*
 * Receives the outcome of one download request and hands it back to the ContinueDownloadNetwork
 * that issued it. A transport failure goes straight to retryOrFail. A response is first reported
 * as a statistic, with the time elapsed since startTime, and then passed to handleResponse.
 */
package unnamed

import com.duowan.appupdatelib.bean.UpdateEntity
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

class ContinueDownloadCallback(
    val downloader: ContinueDownloadNetwork,
    val startTime: Long,
    val updateEntity: UpdateEntity,
    val request: Request
) : Callback {
    override fun onFailure(
        call: Call,
        e: IOException
    ) {
        downloader.retryOrFail(
            downloader.cdnIndex,
            downloader.entity ?: throw NullPointerException(),
            e
        )
    }

    override fun onResponse(
        call: Call,
        response: Response
    ) {
        val result = downloader
        val useTime = System.currentTimeMillis() - startTime
        val host  = request.url.toString()
        val errorMsg = response.code
        var body = response.body
        var totalBytes = body?.contentLength()

        // The statistic is sent before handling, so it is reported even when handleResponse
        // throws.
        ContinueDownloadNetwork.reportStat(
            updateEntity,host,useTime,null,1,5,errorMsg,
            totalBytes,null
        )

        try {
            result.handleResponse(response, updateEntity)
        } catch (e: Exception) {
            Logger2.sharedLogger.e("ContinueDownload", "onResponse exception")
            result.retryOrFail(
                result.cdnIndex,
                result.entity ?: throw NullPointerException(),
                e
            )
        }
    }
}
