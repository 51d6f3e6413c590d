/*
 * Keeps the report provider read once from the beauty manager's config at construction. It also
 * holds two concurrent maps, one for selected-category data and one for report data, that can be
 * shared across threads.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap
import tv.athena.live.beauty.core.api.IStatisticsReportProvider

/**
 * 统计上报工具类
 */
class StatisticsReporter4(beautyManager: BeautyManager2) {
    /** 统计上报提供者 */
    val statisticsReportProvider: IStatisticsReportProvider? = beautyManager.config?.statisticsReportProvider

    val selectCategoryInfo: ConcurrentHashMap<Any, Any> = ConcurrentHashMap()

    val reportInfo: ConcurrentHashMap<Any, Any> = ConcurrentHashMap()

    companion object
}
