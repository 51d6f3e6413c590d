/*
 * Builds result-report URLs for the update flow and sends them with OkHttp. buildReportUrl joins
 * fixed query parameters from AppGlobals and UpdatePreferences, adds optional ones only when
 * non-empty, and packs the token and error reason into a URL-encoded JSON extends parameter. The
 * public report methods each fix a state code and pass reportState or a caller's code as subState,
 * then call sendReport, which enqueues once with an empty callback. reportWithRetry instead
 * enqueues with a callback that carries a delayed-post runnable built from the same url and code.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import java.net.URLEncoder
import okhttp3.Callback
import org.json.JSONObject

object ResultReporter {

    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Stays -1 until set; since subState is appended only when positive, the default leaves
     * subState out of the URL.
     */
    var reportState = -1

    fun buildReportUrl(state: Int, subState: Int, errorReason: String): String {
        val baseUrl = UpdateUrls.getBaseUrl() +
                "/api/result/" +
                AppGlobals.versionName +
                "/report"

        val url = StringBuffer(baseUrl)
        url.append("?")

        val ruleIdStr = UpdatePreferences.getInstance()
                .preferences.getString("RULE_ID", null)
        // ruleId stays -1 when the preference is missing, empty or not an integer: "12" gives
        // ruleId=12 and "abc" gives -1.
        var ruleId = -1
        if (!TextUtils.isEmpty(ruleIdStr)) {
            try {
                ruleId = ruleIdStr!!.toInt()
            } catch (ignore: NumberFormatException) {
            }
        }
        url.append("ruleId=$ruleId".plus('&'))

        url.append("appid=" + AppGlobals.versionName + "&")

        url.append("n=" + UpdatePreferences.getInstance().preferences.getString("n", "") + "&")

        // A missing TIME_STAMP is concatenated as the text "null", giving timestamp=null&.
        url.append("timestamp=" +
                UpdatePreferences.getInstance()
                        .preferences.getString("TIME_STAMP", null) + "&")

        url.append("y9=" + Base64Util.encode(AppGlobals.deviceId) + "&")

        // yv is the last fixed parameter and carries no trailing '&', so every later parameter
        // starts with its own '&'.
        url.append("yv=" + 1)

        // force升级标示
        url.append("&force=" + if (UpdatePreferences.getInstance().isForce()) 1 else 0)

        val ver = AppGlobals.channel
        if (!TextUtils.isEmpty(ver)) {
            url.append("&sourceVersion=".plus(ver))
        }

        if (!TextUtils.isEmpty(UpdatePreferences.getInstance().preferences.getString("TARGET_VER", ""))) {
            url.append("&targetVersion=" + UpdatePreferences.getInstance().preferences.getString("TARGET_VER", ""))
        }

        // [optional] uid
        if (!TextUtils.isEmpty(AppGlobals.region)) {
            url.append("&uid=".plus(AppGlobals.region))
        }
        // [optional] 用户yyno
        if (!TextUtils.isEmpty("")) {
            url.append("&yyno=")
        }
        // [optional] 安装的客户端渠道号
        if (!TextUtils.isEmpty(AppGlobals.environment)) {
            url.append("&channel=".plus(AppGlobals.environment))
        }
        // [optional] 用户ISP类型
        if (!TextUtils.isEmpty("")) {
            url.append("&ispType=")
        }
        // [optional] 当前用户网络状态
        if (!TextUtils.isEmpty("")) {
            url.append("&netType=")
        }
        // [optional] 系统版本
        if (!TextUtils.isEmpty(AppGlobals.userId)) {
            url.append("&osVersion=".plus(AppGlobals.userId))
        }

        // [optional] 国家版本信息
        if (!TextUtils.isEmpty("cn")) {
            url.append("&country=" + "cn")
        }

        // state and subState are added only when positive; reportCancelDialog with reportState -1
        // yields state=9 and no subState.
        if (state > 0) {
            url.append("&state=$state")
        }

        if (subState > 0) {
            url.append("&subState=$subState")
        }

        val extJson = JSONObject()
        if (!TextUtils.isEmpty(AppGlobals.token)) {
            extJson.put("buss", AppGlobals.token)
        }
        if (!TextUtils.isEmpty(errorReason)) {
            extJson.put("sdk", errorReason)
        }

        // extends is added only when at least one key was set, as the JSON text URL-encoded in
        // UTF-8.
        if (extJson.length() > 0) {
            url.append("&extends=" + URLEncoder.encode(extJson.toString(), "UTF-8"))
        }

        UpdateLog.logger.i("ResultReport", "report url = $url")

        return url.toString()
    }

    fun reportWithRetry(stateCode: Int, url: String) {
        // A non-positive code sends nothing.
        if (stateCode <= 0) {
            return
        }
        val client = NetworkConfigHolder.client
        val request = okhttp3.Request.Builder()
                .url(url)
                .build()
        val call = client.newCall(request)
        // The runnable is built from the same url and code and is handed to the callback.
        val runnable = DelayedHandlerPost(url, stateCode)
        call.enqueue(ReportCallback(stateCode, runnable))
    }

    /**
     * 单次上报的功能
     */
    fun sendReport(url: String) {
        val client = NetworkConfigHolder.client
        val request = okhttp3.Request.Builder()
                .url(url)
                .build()
        val call = client.newCall(request)
        // The outcome of a single report is not looked at.
        call.enqueue(object : Callback {
            override fun onFailure(call: okhttp3.Call, e: java.io.IOException) = Unit
            override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) = response.close()
        })
    }

    /**
     * 【上报】对话框的cancel事件
     */
    fun reportCancelDialog() {
        UpdateLog.logger.i("ResultReport", "report: reportCancelDialog $reportState")
        sendReport(buildReportUrl(9, reportState, ""))
    }

    /**
     * 【上报】state 302
     */
    fun reportRedirectError(state: Int, errorReason: String) {
        // Sends state 302 with the caller's state as subState.
        sendReport(buildReportUrl(302, state, errorReason))
    }

    /**
     * reportDownloadError 下载的失败
     */
    fun reportDownloadError(state: Int, errorReason: String) {
        UpdateLog.logger.i("ResultReport", "report: reportDownloadError $state reason:$errorReason")
        sendReport(buildReportUrl(5, state, errorReason))
    }

    /**
     * reportDownloadNow 立即下载的事件
     */
    fun reportDownloadNow() {
        UpdateLog.logger.i("ResultReport", "report: reportDownloadNow $reportState")
        sendReport(buildReportUrl(8, reportState, ""))
    }

    /**
     * 【上报】弹窗类
     */
    fun reportPopDialog() {
        UpdateLog.logger.i("ResultReport", "report: reportPopDialog $reportState")
        sendReport(buildReportUrl(10, reportState, ""))
    }

}
