/*
 * Reports the outcome of an APK download request to HiStat and hands responses on to the
 * ApkDownloader. Both callbacks take elapsed time from the start time given at construction and
 * list the IPs HttpDnsService holds for request.a.d. They then report a stage-5 event with rule
 * id, target version, upgrade type and request.a.h, using state 0 on failure and 1 on response.
 * Reporting sits in its own try, so an exception while building or sending the event is only
 * logged.
 */
package unnamed

import com.duowan.appupdatelib.bean.UpdateEntity
import com.yy.gslbsdk.HttpDnsService
import com.yy.hiidostatis.api.StatisContent
import java.io.IOException
import okhttp3.Callback
import okhttp3.internal.connection.RealCall

/**
 * 下载apk包回调
 */
internal class ApkDownloadCallback(
    private val downloader: ApkDownloader,
    private val startTime: Long,
    private val request: okhttp3.o,
    private val updateEntity: UpdateEntity
) : Callback {

    override fun onFailure(call: RealCall, e: IOException) {
        try {
            // Elapsed time runs until this callback fires, e.g. start 1000 and end 3500 give 2500
            // ms.
            val endTime = System.currentTimeMillis()
            val timeConsume = endTime - startTime

            val statisContent = StatisContent().apply {
                put("downloadconsume", timeConsume) //耗时
                val mAddrs = com.yy.gslbsdk.HttpDnsService.getService()
                    .getIpsByHostAsync(request.a.d).mIps
                put("serverip", mAddrs.joinToString(",")) //域名对应ip列表
                put("ruleid", updateEntity.ruleId) //升级ruleid
                put("targetver", updateEntity.ver) //targetver
                put("upgradetype", updateEntity.upgradetype) //升级类型
                put("state", 0) //下载结果：0-异常、1-成功
                put("stage", 5)
                put("url", request.a.h)
                // e.message may be null, in which case the reason field gets no text from the
                // exception.
                put("reason", e.message) //失败原因
            }
            HiStatReporter.reportWithCommonFields(statisContent)
        } catch (ex: Exception) {
            Logger2.log(tag = "DefaultNetworkService", throwable = ex)
        }
        downloader.reportDownloadError(downloader.retryCount, updateEntity, e)
    }

    override fun onResponse(call: RealCall, response: okhttp3.t) {
        try {
            val endTime = System.currentTimeMillis()
            val timeConsume = endTime - startTime

            val statisContent = StatisContent().apply {
                // On success the duration is logged as reqconsume and covers the time until
                // headers arrive, before the body is processed.
                put("reqconsume", timeConsume) //耗时
                val mAddrs = com.yy.gslbsdk.HttpDnsService.getService()
                    .getIpsByHostAsync(request.a.d).mIps
                put("serverip", mAddrs.joinToString(",")) //域名对应ip列表
                put("ruleid", updateEntity.ruleId) //升级ruleid
                put("targetver", updateEntity.ver) //targetver
                put("upgradetype", updateEntity.upgradetype) //升级类型
                put("state", 1) //下载结果：0-异常、1-成功
                put("stage", 5)
                put("rspcode", response.d) //http返回码
                put("url", request.a.h)
                // Size falls back to 0 when response.g is null.
                put("pkgcapacity", response.g?.b() ?: 0L) //大小
            }
            HiStatReporter.reportWithCommonFields(statisContent)
        } catch (ex: Exception) {
            Logger2.log(tag = "DefaultNetworkService", throwable = ex)
        }
        // Processing runs after the report and in a separate try, so a reporting exception caught
        // above does not skip it.
        try {
            downloader.processResponse(response, updateEntity)
        } catch (e: Exception) {
            downloader.reportDownloadError(downloader.retryCount, updateEntity, e)
        }
    }
}
