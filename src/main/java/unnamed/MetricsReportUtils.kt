/*
 * Sends one return-code metric to a configurable MetricsHandler and logs the same data first. The
 * report is built from a uid taken from the login service, a uriCode built from a fixed prefix,
 * the context segment and the return code, and stat id 50593. The defaults helper fills in missing
 * arguments and forwards everything to the main call.
 */
package unnamed

import com.yy.hiidostatis.defs.handler.MetricsHandler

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
        processingTime: Long,
        returnCode: String,
        errorMsg: String,
        extendData: HashMap<String, String>?
    ) {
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

    @JvmStatic
    @JvmOverloads
    fun reportReturnCodeWithDefaults(
        statId: String, 
        returnCode: Long = 0L, 
        errorMsg: String = "0", 
        extendData: HashMap<String, String>? = null
    ) {
        // The returnCode argument is passed as processingTime, and statId is passed as the
        // return-code string.
        reportReturnCode(returnCode, statId, errorMsg, extendData)
    }
}
