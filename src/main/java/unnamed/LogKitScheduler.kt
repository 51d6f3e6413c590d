/*
 * Owns one scheduled executor whose single thread is named "logkit". init installs an AppLogger
 * into KLog, with logcat output only in debug builds. It then schedules LogPeriodicTask every 30
 * minutes, starting 2 minutes later. Each extra call to init adds another periodic schedule.
 */
package unnamed

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit

import tv.athena.klog.api.KLog

/**
 * 基于 [java.util.concurrent.ScheduledExecutorService] 的单线程 scheduler
 */
public object LogKitScheduler {
    private val ALL_FILE_PATTERN = "_.*_(19|20)\\d{2}_[0-2]{2}_[0-9]{2}_[0-9]{2}_[0-9]{2}".toRegex()
    public val executor: ScheduledExecutorService = Executors
            .newScheduledThreadPool(1, LogThreadFactory.factory)

    public fun init() {
        KLog.mLogImpl = AppLogger().apply {
            this.logcatEnabled = ContextHolder.isDebug
        }
        executor.scheduleAtFixedRate(LogPeriodicTask.instance, 2, 30, TimeUnit.MINUTES)
    }

    private class LogThreadFactory : ThreadFactory {
        companion object {
            val factory = LogThreadFactory()
        }

        override fun newThread(runnable: Runnable): Thread {
            return Thread(runnable, "logkit")
        }
    }
}
