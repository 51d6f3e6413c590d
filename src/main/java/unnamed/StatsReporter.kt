/*
 * Metric reports of the beauty data requests: the request time, its url and a result code ("0"
 * for success, the failure's error code, "-1" when no result came back, e.g. on timeout).
 */
package unnamed

import tv.athena.klog.api.KLog

object StatsReporter {
    @JvmStatic
    fun getResultCode(result: ApiResult<*>?, extra: Any?): String = when (result) {
        is ApiResult.Success<*> -> "0"
        is ApiResult.Failure -> result.errorCode.toString()
        null -> "-1"
    }

    @JvmStatic fun buildReport(result: ApiResult<*>?, extra: Any?): String = getResultCode(result, extra)

    /** [labels] name the request kind in the log line only. */
    @JvmStatic
    fun buildParams(result: ApiResult<*>?, labels: Array<String>?): String {
        val code = getResultCode(result, null)
        KLog.i("StatsReporter", "result code=$code labels=${labels?.joinToString()}")
        return code
    }

    @JvmStatic
    fun report(time: Long, url: String, code: String, extra: HashMap<String, String>?) =
        MetricsReportUtils.reportReturnCode(time, url, code, extra)
}
