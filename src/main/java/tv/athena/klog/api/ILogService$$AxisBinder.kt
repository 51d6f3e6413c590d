/*
 * The log kit's service binding: Axis finds the ILogService through this class. The
 * service applies the configured level to KLog's logcat output and, once applied in an app that
 * has a context, opens the log kit's own file writer (FileWriter -> WriteLogThread -> FileLog) on
 * <files>/logs (or the configured path): KLog lines at or above the level then also go to the
 * "<processTag>__date_..." files there. flushBlocking waits until the queued lines are written;
 * fileLogList lists the log files.
 */
package tv.athena.klog.api

import android.os.Process
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import tv.athena.core.axis.AxisProvider
import tv.athena.klog.hide.util.BundleMessage
import tv.athena.klog.hide.writer.FileWriter
import tv.athena.klog.hide.writer.WriteLogThread
import unnamed.ContextHolder

class `ILogService$$AxisBinder` : AxisProvider<ILogService> {
    override fun buildAxisPoint(clazz: Class<*>): ILogService = LogService()
}

private class LogService : ILogService, ILogConfig {
    private var level = LogLevel.LEVEL_VERBOSE
    private var path: String? = null
    private var tag = "logs"
    private var singleMax = 0
    private var logDir: File? = null

    override fun config(): ILogConfig = this
    override fun flush() {
        command(2)
    }

    override fun flushBlocking(timeoutMillis: Long) {
        if (logDir == null) return
        val done = CountDownLatch(1)
        command(2) {
            flusher = object : IKLogFlush {
                override fun callback(result: Boolean) = done.countDown()
            }
        }
        done.await(timeoutMillis, TimeUnit.MILLISECONDS)
    }

    override fun fileLogList(): List<File> =
        logDir?.listFiles { f -> f.isFile && f.name.endsWith(".txt") }?.sortedBy { it.name } ?: emptyList()

    override fun logLevel(level: Int): ILogConfig {
        this.level = level
        return this
    }
    override fun logCacheMaxSiz(maxSize: Long): ILogConfig = this
    override fun singleLogMaxSize(maxSize: Int): ILogConfig {
        singleMax = maxSize
        return this
    }
    override fun processTag(tag: String): ILogConfig {
        this.tag = tag
        return this
    }
    override fun logPath(path: String?): ILogConfig {
        this.path = path
        return this
    }
    override fun publicKey(key: String): ILogConfig = this
    override fun apply() {
        KLog.fallbackLevel = level
        val context = runCatching { ContextHolder.getContext() }.getOrNull() ?: return
        if (logDir == null) {
            val dir = File(path ?: File(context.filesDir, "logs").path)
            logDir = dir
            FileWriter.processId = Process.myPid()
            FileWriter.threadId = Process.myTid()
            if (FileWriter.writeLogThread == null) {
                FileWriter.writeLogThread = WriteLogThread(FileWriter.messageQueue).apply {
                    name = "klog-writer"
                    isDaemon = true
                    start()
                }
            }
            command(6) // KLog already prints to logcat
            val prefix = tag
            val openLevel = level
            command(1) {
                methodName = dir.path
                fileName = prefix
                index = openLevel
            }
            FileWriter.enabled.set(true)
        }
        val newLevel = level
        val maxSize = singleMax
        command(4) { index = newLevel }
        if (maxSize > 0) command(5) { timeMillis = maxSize }
    }

    private fun command(kind: Int, fill: BundleMessage.() -> Unit = {}) {
        if (logDir == null) return
        FileWriter.postMessage(BundleMessage.obtain().apply {
            level = kind
            fill()
        })
    }
}
