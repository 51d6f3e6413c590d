/*
 * Remembers when each beauty or filter effect started being used, keyed by ovoId and effect name,
 * so that a later lookup can return that start time exactly once. markEffectStart stores the
 * current time and getAndClearEffectUseTime removes and returns it. Both lock the same map, so a
 * read and its removal cannot interleave with a new start for that key.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap
import tv.athena.live.beauty.core.api.IStatisticsReportProvider

/**
 * 美颜效果使用时长统计模块
 *
 * 负责跟踪每个美颜/滤镜效果的开始使用时间：
 * - 记录效果应用时的开始时间
 * - 读取并清理记录的开始时间
 */
open class BeautyEffectReport(val owner: BeautyManager) {

    /**
     * Read once from owner.store when the report is constructed.
     */
    val statisticsProvider: IStatisticsReportProvider = owner.store.statisticsReportProvider
    /**
     * 记录美颜/滤镜效果开始使用的时间戳
     *
     * Key格式: "{ovoId}_{ovoName}" (如 "42_基础美颜")
     * Value: 开始使用的系统时间戳 (ms)
     *
     * 由 [markEffectStart] 写入，由 [getAndClearEffectUseTime] 读取并清理
     */
    val effectStartTimes = ConcurrentHashMap<String, Long>()

    // ============================================================================================
    // region 效果时间跟踪
    // ============================================================================================

    /**
     * 记录美颜/滤镜效果开始使用
     *
     * @param ovoId     资源 Ovo ID
     * @param moduleName 效果名称（美颜名/滤镜名）
     */
    fun markEffectStart(ovoId: Int, moduleName: String) {
        synchronized(effectStartTimes) {
            val key = "${ovoId}_$moduleName"
            val nowTs = System.currentTimeMillis()
            // Calling again for the same key overwrites the earlier start, so only the latest
            // start is kept.
            effectStartTimes[key] = nowTs
            logInfo(TAG, "beautyEffectStartUse: [$key, $nowTs]")
        }
    }

    /**
     * 取出并清理效果的开始使用时间
     *
     * 从 [effectStartTimes] 移除对应记录并返回记录的开始时间戳。
     *
     * @param ovoId      资源 Ovo ID
     * @param moduleName 效果名称
     * @return 开始使用的时间戳 (ms)，如果未记录开始时间则返回 0
     */
    fun getAndClearEffectUseTime(ovoId: Int, moduleName: String): Long {
        synchronized(effectStartTimes) {
            val key = "${ovoId}_$moduleName"
            val startTs = effectStartTimes[key]
            logInfo(TAG, "getAndClearBeautyEffectUseTime: $key, value=$startTs")
            // The entry is removed on every call. For example, a start for 42 and "x" at 1000 ms
            // makes this return 1000, and a second call without a new start returns 0.
            effectStartTimes.remove(key)

            return if (startTs == null) {
                logWarn(
                    TAG,
                    "[getAndClearBeautyEffectUseTime] ovoName:$moduleName, ovoId:$ovoId loss start time!"
                )
                0L
            } else {
                // This is the raw start timestamp, not an elapsed duration; any duration has to be
                // computed by the caller.
                startTs
            }
        }
    }

    // endregion 效果时间跟踪

    companion object {
        private const val TAG = "BaseStatisticsReport"
    }
}
