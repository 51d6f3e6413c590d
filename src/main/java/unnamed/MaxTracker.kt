/*
 * Keeps the debug performance panel's running session figures (sample count, lowest capture fps,
 * peak memory and CPU); the panel replaces the whole value after each sample.
 */
package unnamed

class MaxTracker {
    @Volatile
    var sessionStats: DebugPerformanceSessionStats = DebugPerformanceSessionStats()
}
