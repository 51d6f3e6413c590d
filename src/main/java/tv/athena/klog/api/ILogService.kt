/*
 * The log kit's service interface: configuration of the log output and flushing.
 */
package tv.athena.klog.api

import java.io.File

interface ILogService {
    fun config(): ILogConfig
    fun flush()
    fun flushBlocking(timeoutMillis: Long)
    /** The log files written so far. */
    fun fileLogList(): List<File>
}

/** Chained log settings; apply() puts them in force. */
interface ILogConfig {
    fun logLevel(level: Int): ILogConfig
    fun logCacheMaxSiz(maxSize: Long): ILogConfig
    fun singleLogMaxSize(maxSize: Int): ILogConfig
    fun processTag(tag: String): ILogConfig
    fun logPath(path: String?): ILogConfig
    fun publicKey(key: String): ILogConfig
    fun apply()
}
