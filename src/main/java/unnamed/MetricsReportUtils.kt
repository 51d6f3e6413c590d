/*
 * Sends one return-code metric to a configurable MetricsHandler and logs the same data first. The
 * report is built from a uid taken from the login service, a uriCode built from a fixed prefix,
 * the context segment and the return code, and stat id 50593. The defaults helper fills in missing
 * arguments and forwards everything to the main call.
 */
package unnamed

import com.yy.hiidostatis.defs.handler.MetricsHandler
import tv.athena.klog.api.KLog

object MetricsReportUtils {
    @JvmField
    var defaultTag = ""
    @JvmField
    var metricsHandler: MetricsHandler? = null

    /**
     * 埋点上报
     */
    @JvmStatic
    fun reportReturnCode(
        value: Long,
        name: String,
        code: String?,
        extendMap: HashMap<String, String>?
    ) {
        val processingTime = value
        val returnCode = name
        val errorMsg = code
        val extendData = extendMap
        // A caller-supplied map is changed in place by adding "uid". When the caller passes null,
        // a fresh map is used.
        val hashMap = extendData ?: HashMap()
        val loginService = ServiceAccessor.getLoginService()
        // The uid is 0 when no login service is available.
        val uid = if (loginService != null) loginService.getUid() else 0L
        hashMap.put("uid", uid.toString())

        val lazyConfig = AppConfigs.lazyConfig
        AppConfigs.getConfig()

        // Example: segment "pay" and code "200" give "YOUR_APP_ID/pay/200".
        val uriCode = "YOUR_APP_ID/" + ContextHolder.uriSegment + "/" + returnCode
        val statId = 50593

        val builder = StringBuilder()
        builder.append("reportReturnCode [scode: ")
        builder.append(50593)
        builder.append("] [uriCode : ")
        builder.append(uriCode)
        builder.append("] [time : ")
        builder.append(processingTime)
        builder.append("] [code : ")
        builder.append(errorMsg)
        builder.append("] [map : ")
        // This logs the caller's extendData, which is null when none was passed, not the map that
        // now holds "uid".
        builder.append(extendData)
        Log.appendTextAndLog(builder, "] ", "MetricsReportUtils")

        // The handler is read into a local once, so the null check and the call use the same
        // reference. When no handler is set, nothing is reported.
        val handler = metricsHandler
        if (handler != null) {
            handler.reportReturnCode("DEFAULT_METRICS", statId, uriCode, processingTime, errorMsg, hashMap)
        }
    }

    /**
     * The app's event form: [type] tells show/action/result events apart and goes to the log line
     * only; a null code is sent as "0".
     */
    @JvmStatic
    fun reportReturnCode(type: Int, uri: String, time: Long, code: String?, extra: HashMap<String, String>?) {
        KLog.i("MetricsReportUtils", "report type=$type uri=$uri")
        reportReturnCode(time, uri, code ?: "0", extra)
    }

    @JvmStatic
    @JvmOverloads
    fun reportReturnCode(uri: String, reportExtParam: HashMap<String, String>? = null) =
        reportReturnCode(0L, uri, "0", reportExtParam)

    @JvmStatic
    fun reportReturnCodeWithDefaults(code: Int, api: String, costTime: Long, returnCode: String?, extraInfo: HashMap<String, String>?) =
        reportReturnCode(code, api, costTime, returnCode, extraInfo)

    /** The pay form: the uri first, then the time. */
    @JvmStatic
    fun reportReturnCode(reason: String, costTime: Long, retCode: String?, extraMap: HashMap<String, String>?) =
        reportReturnCode(costTime, reason, retCode, extraMap)

    @JvmStatic
    fun reportReturnCodeDefaults(name: String, extendMap: HashMap<String, String>?) =
        reportReturnCode(0L, name, "0", extendMap)

    @JvmStatic
    fun reportReturnCodeDefault(type: Int, uri: String, time: Long, code: String?, extra: HashMap<String, String>?) =
        reportReturnCode(type, uri, time, code, extra)

    @JvmStatic
    fun reportReturnCodeDefaults(type: Int, uri: String, time: Long, code: String?, extra: HashMap<String, String>?) =
        reportReturnCode(type, uri, time, code, extra)

    @JvmStatic
    @JvmOverloads
    fun reportReturnCodeDefaults(reason: String, retCode: String? = null, extraMap: HashMap<String, String>? = null) =
        reportReturnCode(0L, reason, retCode ?: "0", extraMap)

    @JvmStatic
    fun report(type: Int, uri: String, time: Long, code: String?, extra: HashMap<String, String>?) =
        reportReturnCode(type, uri, time, code, extra)

    @JvmStatic
    fun report(time: Long, uri: String, code: String?, extra: HashMap<String, String>?) =
        reportReturnCode(time, uri, code, extra)

    @JvmStatic
    fun reportWithElapsed(time: Long, uri: String, code: String?, extra: HashMap<String, String>?) =
        reportReturnCode(time, uri, code, extra)

    @JvmStatic
    fun reportEvent(type: Int, uri: String, time: Long, code: String?, extra: HashMap<String, String>?) =
        reportReturnCode(type, uri, time, code, extra)

    @JvmStatic
    fun reportAppsBuriedPoint(type: Int, uri: String, time: Long, code: String?, extra: HashMap<String, String>?) =
        reportReturnCode(type, uri, time, code, extra)

    @JvmStatic
    fun reportMetrics(type: Int, uri: String, time: Long, code: String?, extra: HashMap<String, String>?) =
        reportReturnCode(type, uri, time, code, extra)

    @JvmStatic
    fun record(type: Int, uri: String, time: Long, code: String?, extra: HashMap<String, String>?) =
        reportReturnCode(type, uri, time, code, extra)

    @JvmStatic
    @JvmOverloads
    fun reportReturnCodeWithDefaults(
        stage: String,
        durationMs: Long = 0L,
        returnCode: String = "0",
        extras: HashMap<String, String>? = null
    ) {
        reportReturnCode(durationMs, stage, returnCode, extras)
    }
}
