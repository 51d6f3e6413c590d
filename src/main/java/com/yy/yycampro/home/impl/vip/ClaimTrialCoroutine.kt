/*
 * Claims a VIP trial for uid with a single POST. It gathers locale and device values, fetches the
 * login OTP for the URL's ticket, then runs the request on Dispatchers.IO under a 10-second
 * timeout. The string body, wrapped in a Result, is checked with impl.isBusinessSuccess. Each
 * outcome is logged and reported as a claim-result metric with elapsed time. Only success triggers
 * impl.queryVipInfo, after a short pause.
 */
package com.yy.yycampro.home.impl.vip

import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import io.ktor.http.HttpMethod
import io.ktor.client.request.HttpRequestBuilder
import android.os.SystemClock
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.baselib.utils.LanguageUtil
import io.ktor.client.statement.HttpStatement
import io.ktor.http.takeFrom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import tv.athena.klog.api.KLog
import unnamed.AppContextHolder
import unnamed.AxisCenter
import unnamed.HttpParams
import unnamed.MetricsReportUtils
import unnamed.ServerUrls2
import unnamed.UrlParamUtils

/**
 * 开通试用 — claimTrial
 * Method: POST
 * URL: {claimTrialUrl}?ticket={otp}，公共参数以请求头发送，Body 为空 JSON
 */
internal class ClaimTrialCoroutine(
    private val uid: Long,
    private val impl: VipServiceImpl,
) {
    suspend operator fun invoke() {
        // These values go out as request headers through ClaimTrialHeaderApplier, not as query
        // parameters. The hdid lookup runs here, on the caller's dispatcher, before the switch to
        // Dispatchers.IO.
        val claimTrialUrlParams = HashMap<String, String?>().apply {
            put("country", LanguageUtil.getCountry())
            put("language", LanguageUtil.getLanguageCode())
            put("utc", LanguageUtil.getTimeZoneUtcOffset())
            put("hdid", HiidoSDK.instance().getHdidSync(AppContextHolder.getAppContext()))
            put("actionId", "660003")
        }
        // otp is null when no ILoginService is registered or the service returns none.
        val otp = (AxisCenter.instance.getService(ILoginService::class.java) as ILoginService?)?.getOtp()
        val claimTrialBaseUrl = ServerUrls2.instance.claimTrialUrl
        val claimTrialUrl = "$claimTrialBaseUrl?ticket=$otp"
        // 日志中不输出 ticket
        KLog.d(
            "VipServiceImpl",
            "claimTrialUrl: uid= $uid, $claimTrialBaseUrl, $claimTrialUrlParams"
        )
        // The start event carries a duration of 0 and is sent before timing begins; the result
        // events below measure from requestStartMs.
        MetricsReportUtils.reportReturnCodeWithDefaults(
            6, "memb/trial/claim/start", 0L, null,
            hashMapOf("triggerSource" to "unknown")
        )
        // elapsedRealtime is monotonic, so the reported durations are unaffected by wall-clock
        // changes.
        val requestStartMs = SystemClock.elapsedRealtime()
        val payLoad = JSONObject()
        // HTTP errors and exceptions inside the IO block become a failed Result<String>.
        // Exceptions escaping the timed block, such as TimeoutCancellationException after 10 s,
        // reach the outer catch instead.
        val result = try {
            withTimeout(10000L) {
                withContext(Dispatchers.IO) {
                    // The common parameters are appended after the ticket query already on
                    // claimTrialUrl.
                    val postUrl = UrlParamUtils.appendUrlParams(claimTrialUrl, HttpParams.buildPlatformParams())
                    try {
                        val client = HttpParams.httpClient
                        val builder = HttpRequestBuilder()
                        builder.method = HttpMethod.Post
                        builder.url.takeFrom(postUrl)
                        builder.setBody(payLoad.toString())
                        ClaimTrialHeaderApplier(claimTrialUrlParams).invoke(builder.headers)
                        builder.method = HttpMethod.Post
                        val httpResponse = HttpStatement(builder, client).execute()
                        if (!httpResponse.status.isSuccess()) {
                            // Only the part before '?' is logged, which keeps the ticket and the
                            // common parameters out of both error logs.
                            KLog.e("HttpUtils", "post HTTP Error:url=${postUrl.substringBefore('?')}, response=${httpResponse.status}")
                            Result.failure<String>(Throwable("HTTP Error: " + httpResponse.status))
                        } else {
                            Result.success(httpResponse.bodyAsText())
                        }
                    } catch (e: Exception) {
                        KLog.i("HttpUtils", "post error:url=${postUrl.substringBefore('?')}, e=$e")
                        Result.failure<String>(e)
                    }
                }
            }
        } catch (e: Exception) {
            // This path returns early, so there is no business check and no VIP refresh; it is
            // reported with errorDomain http.
            KLog.e("VipServiceImpl", "claimTrial request error", e)
            MetricsReportUtils.reportReturnCode(
                SystemClock.elapsedRealtime() - requestStartMs, "memb/trial/claim/result", "-1",
                hashMapOf("triggerSource" to "unknown", "errorDomain" to "http", "errorCode" to "-1")
            )
            return
        }
        val response = result.getOrNull()
        // A failed Result yields a null response. Both that case and a body rejected by
        // isBusinessSuccess take this branch, reported with errorDomain business.
        if (!result.isSuccess || !impl.isBusinessSuccess(response)) {
            KLog.i("VipServiceImpl", "claimTrial Error: $result, response=$response")
            MetricsReportUtils.reportReturnCode(
                SystemClock.elapsedRealtime() - requestStartMs, "memb/trial/claim/result", "-1",
                hashMapOf("triggerSource" to "unknown", "errorDomain" to "business", "errorCode" to "-1")
            )
        } else {
            KLog.i("VipServiceImpl", "claimTrial Success: $response")
            MetricsReportUtils.reportReturnCode(
                SystemClock.elapsedRealtime() - requestStartMs, "memb/trial/claim/result", "0",
                hashMapOf("triggerSource" to "unknown")
            )
            // 开通成功后延迟刷新会员信息
            delay(500)
            // delay throws if the coroutine is cancelled during the 500 ms pause, so in that case
            // the refresh never runs.
            impl.queryVipInfo(uid)
        }
    }
}
