/*
 * Handles the HTTP reply to an update-check request. On failure it reports the elapsed time, the
 * server IPs resolved through HttpDnsService and the error message as statistics. It then posts an
 * error status and ends the check through the checker's update helper. A 200 reply is parsed as
 * JSON: code 0 reports the rule id and target version, and any other code reports the body as the
 * reason. That code and the body then go to onCheckResult, while a non-200 reply passes the HTTP
 * code instead.
 */
package unnamed

import android.text.TextUtils

import com.yy.gslbsdk.HttpDnsService
import com.yy.hiidostatis.api.StatisContent

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.json.JSONObject

class UpdateCheckCallback(
    private val requestStartTime: Long,
    private val requestUrl: String,
    private val checker: VersionCheckCallback
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        val url = requestUrl

        //增加onFailure的数据上报
        try {
            // Reporting runs inside try, so a bad URL or a DNS lookup error is only logged and
            // never skips the status post and parser shutdown below.
            val costTime = System.currentTimeMillis() - requestStartTime
            val statisContent = StatisContent()
            statisContent.put("reqconsume", costTime)
            val uri = URI(url)
            val ipsResult = HttpDnsService.getService().getIpsByHostAsync(uri.host)
            statisContent.put("serverip", ipsResult.mIps.joinToString(","))
            statisContent.put("state", 0)
            statisContent.put("reason", e.message)
            statisContent.put("stage", 0)
            statisContent.put("url", url)
            HiStatReporter.reportWithCommonFields(statisContent)
        } catch (ec: Exception) {
            Logger2.e("DefaultNetworkService", ec)
        }
        ResultReporter.reportRedirectError(1, "checkVersion onError e:" + e.message)
        checker.listener.handleFailure(-1)
        Logger2.sharedLogger.i("DefaultUpdateChecker", "check error ${e.message}")
    }

    override fun onResponse(call: Call, response: Response) {
        val costTime = System.currentTimeMillis() - requestStartTime
        val responseBody = response.body
        // A response body can be read only once, so it is kept as a string for both logging and
        // parsing; it is null when the response has no body.
        val responseBodyString = responseBody?.string()
        Logger2.sharedLogger.i(
            "DefaultNetworkService",
            "code:" + response.code + " response = " + responseBodyString
        )
        val responseCode = response.code
        val url = requestUrl
        //上报http返回数据

        if (responseCode == HttpURLConnection.HTTP_OK) {
            // code stays 0 if the body is not valid JSON or has no "code" field, so a malformed
            // 200 body is still passed on as result code 0.
            var code = 0
            try {
                code = JSONObject(responseBodyString).getInt("code")
                // The success report needs data.ruleId and data.targetVersion. If either is
                // missing, the exception skips the report, but code keeps the server's value.
                if (code == 0) {
                    val data = JSONObject(responseBodyString).getJSONObject("data")
                    val statisContent = StatisContent()
                    statisContent.put("reqconsume", costTime)
                    statisContent.put("stage", 0)
                    statisContent.put("url", url)
                    val uri = URI(url)
                    statisContent.put("state", 1)
                    val ipsResult = HttpDnsService.getService().getIpsByHostAsync(uri.host)
                    statisContent.put("serverip", ipsResult.mIps.joinToString(","))
                    statisContent.put("ruleid", data.getInt("ruleId"))
                    statisContent.put("targetver",data.getString("targetVersion"))
                    statisContent.put("rspcode", responseCode)
                    HiStatReporter.reportWithCommonFields(statisContent)
                } else {

                    //错误信息上报
                    val statisContent = StatisContent()
                    val uri = URI(url)
                    val ipsResult = HttpDnsService.getService().getIpsByHostAsync(uri.host)
                    statisContent.put("serverip", ipsResult.mIps.joinToString(","))
                    statisContent.put("state", 0)
                    statisContent.put("rspcode", responseCode)
                    statisContent.put("stage", 0)
                    statisContent.put("url", url)
                    statisContent.put("reason", responseBodyString)
                    HiStatReporter.reportWithCommonFields(statisContent)
                }
            } catch (e: java.lang.Exception) {
                Logger2.sharedLogger.e("DefaultNetworkService","checkForUpdate ex:" + e.message)
            }
            // An empty or null 200 body is passed on as an empty string.
            if (!TextUtils.isEmpty(responseBodyString)) {
                checker.onCheckResult(code, responseBodyString!!)
            } else {
                checker.onCheckResult(code, "")
            }
        } else {
            checker.onCheckResult(responseCode, responseBodyString!!)
        }
    }
}
