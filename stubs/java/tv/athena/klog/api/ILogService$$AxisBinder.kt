/*
 * Stand-in for the log kit's service binding: Axis finds the ILogService through this class. The
 * service applies the configured level to KLog's logcat output; logcat needs no flush and leaves
 * no log files.
 */
package tv.athena.klog.api

import java.io.File
import tv.athena.core.axis.AxisProvider

class `ILogService$$AxisBinder` : AxisProvider<ILogService> {
    override fun buildAxisPoint(clazz: Class<*>): ILogService = LogService()
}

private class LogService : ILogService, ILogConfig {
    private var level = LogLevel.LEVEL_VERBOSE

    override fun config(): ILogConfig = this
    override fun flush() {}
    override fun flushBlocking(timeoutMillis: Long) {}
    override fun fileLogList(): List<File> = emptyList()

    override fun logLevel(level: Int): ILogConfig {
        this.level = level
        return this
    }
    override fun logCacheMaxSiz(maxSize: Long): ILogConfig = this
    override fun singleLogMaxSize(maxSize: Int): ILogConfig = this
    override fun processTag(tag: String): ILogConfig = this
    override fun logPath(path: String?): ILogConfig = this
    override fun publicKey(key: String): ILogConfig = this
    override fun apply() {
        KLog.fallbackLevel = level
    }
}
