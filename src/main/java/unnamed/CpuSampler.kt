/*
 * Samples the process for the debug performance panel: memory (PSS, native and Java heap,
 * graphics, the heap in use and its limit, the system's available, total and low-memory threshold),
 * CPU (the process's share of all cores since the previous sample, the whole system's where
 * /proc/stat can be read, the load average), and the thread and file descriptor counts. Values
 * that cannot be read are null, or -1 for the counts. The first sample has no CPU shares yet.
 */
package unnamed

import android.app.ActivityManager
import android.content.Context
import android.os.Debug
import android.os.Process
import android.os.SystemClock
import java.io.File

class CpuSampler {
    class Snapshot(
        val pssMb: Float,
        val nativeHeapMb: Float,
        val javaHeapMb: Float,
        val graphicsMb: Float,
        val heapUsedMb: Float,
        val heapMaxMb: Float,
        val systemAvailableMb: Float,
        val systemTotalMb: Float,
        val systemThresholdMb: Float,
        val isLowMemory: Boolean,
        val processCpuPercent: Float?,
        val systemCpuPercent: Float?,
        val cpuLoad: Double?,
        val cpuCoreCount: Int,
        val threadCount: Int,
        val fdCount: Int,
    )

    private var lastCpuMs = -1L
    private var lastWallMs = 0L
    private var lastSystemTotal = -1L
    private var lastSystemIdle = 0L

    fun sample(context: Context): Snapshot {
        val memory = Debug.MemoryInfo().also { Debug.getMemoryInfo(it) }
        val system = ActivityManager.MemoryInfo()
        context.getSystemService(ActivityManager::class.java)?.getMemoryInfo(system)
        val runtime = Runtime.getRuntime()
        val cores = runtime.availableProcessors()

        val cpuMs = Process.getElapsedCpuTime()
        val wallMs = SystemClock.elapsedRealtime()
        val processCpu = if (lastCpuMs < 0 || wallMs == lastWallMs) null
            else (cpuMs - lastCpuMs) * 100f / ((wallMs - lastWallMs) * cores)
        lastCpuMs = cpuMs
        lastWallMs = wallMs

        return Snapshot(
            pssMb = memory.totalPss / 1024f,
            nativeHeapMb = memory.nativePss / 1024f,
            javaHeapMb = memory.dalvikPss / 1024f,
            graphicsMb = (memory.getMemoryStat("summary.graphics")?.toIntOrNull() ?: 0) / 1024f,
            heapUsedMb = (runtime.totalMemory() - runtime.freeMemory()) / MB,
            heapMaxMb = runtime.maxMemory() / MB,
            systemAvailableMb = system.availMem / MB,
            systemTotalMb = system.totalMem / MB,
            systemThresholdMb = system.threshold / MB,
            isLowMemory = system.lowMemory,
            processCpuPercent = processCpu,
            systemCpuPercent = sampleSystemCpu(),
            cpuLoad = runCatching { File("/proc/loadavg").readText().substringBefore(' ').toDouble() }.getOrNull(),
            cpuCoreCount = cores,
            threadCount = File("/proc/self/task").list()?.size ?: -1,
            fdCount = File("/proc/self/fd").list()?.size ?: -1,
        )
    }

    /** Busy share of all CPUs since the previous read of /proc/stat, which newer systems refuse. */
    private fun sampleSystemCpu(): Float? = runCatching {
        val times = File("/proc/stat").bufferedReader().use { it.readLine() }
            .trim().split(Regex("\\s+")).drop(1).map { it.toLong() }
        val idle = times[3] + times.getOrElse(4) { 0L }
        val total = times.sum()
        val share = if (lastSystemTotal < 0 || total == lastSystemTotal) null
            else (1f - (idle - lastSystemIdle).toFloat() / (total - lastSystemTotal)) * 100f
        lastSystemTotal = total
        lastSystemIdle = idle
        share
    }.getOrNull()

    private companion object {
        const val MB = 1024f * 1024f
    }
}
