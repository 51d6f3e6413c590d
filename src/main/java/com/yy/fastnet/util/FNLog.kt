/*
 * Gates KLog output by a global level and formats Cronet request results for logging. Every
 * v/d/i/w/e overload checks its disable flag first and returns before calling KLog, so a
 * suppressed message costs only that check. printString picks the URL, extracts its host and
 * summarises either the response or the failure.
 */
package com.yy.fastnet.util

import com.yy.fastnet.LogLevel
import com.yy.fastnet.RequestFinishedInfoWrapper
import java.net.URI
import org.chromium.net.RequestFinishedInfo
import tv.athena.klog.api.KLog

object FNLog {

    /**
     * Defaults to FATAL; each flag below drops its level when logLevel.large(thatLevel) is true.
     */
    var logLevel = LogLevel.FATAL

    /**
     * A getter rather than a stored value, so a change to logLevel takes effect on the next call.
     */
    private val disableVerbose
        get() = logLevel.large(LogLevel.VERBOSE)
    
    private val disableDebug
        get() = logLevel.large(LogLevel.DEBUG)
    
    private val disableInfo
        get() = logLevel.large(LogLevel.INFO)
    
    private val disableWarn
        get() = logLevel.large(LogLevel.WARN)
    
    private val disableError
        get() = logLevel.large(LogLevel.ERROR)

    private val disableAll
        get() = logLevel.large(LogLevel.FATAL)

    fun RequestFinishedInfo.printString(): String? {
        val metricsString = metrics?.let {
            """
                totalTime: ${it.totalTimeMs} peer: ${it.ip} local: ${it.localIp}
            """.trimIndent()
        }
        // Prefers the wrapper's originUrl over url when one is available.
        val originUrl = if (this is RequestFinishedInfoWrapper) {
            this.originUrl
        } else {
            this.url
        }
        // With a response, prints host, status, protocol, cache flag and metrics; without one,
        // such as for a failed request, prints only metrics and the exception; metrics shows null
        // when none were recorded.
        return responseInfo?.let {
            """
                host: ${getHostName(originUrl)}
                httpStatusCode: ${it.httpStatusCode}
                protocol: ${it.negotiatedProtocol}
                wasCached: ${it.wasCached()}
                metrics: $metricsString
            """.trimIndent()
        } ?: """
                metrics: $metricsString
                exception: $exception 
             """.trimIndent()
    }


    private fun getHostName(url: String): String? {
        var hostName: String?
        hostName = try {
            URI(url).host
        } catch (e: Exception) {
            ""
        }
        if (hostName != null && hostName.startsWith("www.")) {
            hostName = hostName.substring(4)
        }
        return hostName
    }

    fun v(tag: String, format: String, vararg args: Any?) {
        if (disableVerbose) return
        KLog.v(tag, format, *args)
    }


    fun d(tag: String, format: String, vararg args: Any?) {
        if (disableDebug) return
        KLog.d(tag, format, *args)
    }

    fun i(tag: String, format: String, vararg args: Any?) {
        if (disableInfo) return
        KLog.i(tag, format, *args)
    }
    
    fun w(tag: String, format: String, vararg args: Any?) {
        if (disableWarn) return
        KLog.w(tag, format, *args)
    }

    fun e(tag: String, format: String, vararg args: Any?) {
        if (disableError) return
        // Passes an explicit null error so the format and args reach KLog in the same shape as the
        // overload below.
        KLog.e(tag, format, null, *args)
    }
    
    fun e(
        tag: String,
        format: String,
        error: Throwable? = null,
        vararg args: Any?
    ) {
        if (disableError) return
        KLog.e(tag, format, error, *args)
    }


    /**
     * The lambda is handed to KLog unevaluated and is never called here when verbose is disabled.
     */
    fun v(tag: String, message: () -> Any?) {
        if (disableVerbose) return
        KLog.v(tag, message)
    }

    fun d(tag: String, message: () -> Any?) {
        if (disableDebug) return
        KLog.d(tag, message)
    }

    fun i(tag: String, message: () -> Any?) {
        if (disableInfo) return
        KLog.i(tag, message)
    }

    fun w(tag: String, message: () -> Any?) {
        if (disableWarn) return
        KLog.w(tag, message)
    }

    fun e(tag: String, message: () -> Any?, error: Throwable? = null) {
        if (disableError) return
        KLog.e(tag, message, error)
    }

    fun v(tag: String, message: String) {
        if (disableVerbose) return
        KLog.v(tag, message)
    }

    fun d(tag: String, message: String) {
        if (disableDebug) return
        KLog.d(tag, message)
    }

    fun i(tag: String, message: String) {
        if (disableInfo) return
        KLog.i(tag, message)
    }

    fun w(tag: String, message: String) {
        if (disableWarn) return
        KLog.w(tag, message)
    }

    fun e(tag: String, message: String) {
        if (disableError) return
        KLog.e(tag, message)
    }


}
